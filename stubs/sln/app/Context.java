// Stand-in for the maker's host app (sln.app), which can't be had: the state that one run of actions shares.
package sln.app;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.monte.screenrecorder.ScreenRecorder;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

import sln.app.action.Action;

public class Context {
    public WebDriver driver;
    public Map<String, String> flagMap = new HashMap<>();
    public Map<String, String> dataMap = new HashMap<>();
    public Map<String, Action> actionMap = new HashMap<>();
    public Map<String, File> resourceMap = new HashMap<>();
    public WebElement currentEle;
    public WebElement areaEle;
    public Action currentAction;
    public String workspacePath = ".";
    public ScreenRecorder monteRecorder;

    /** The working area becomes the body of the current page or frame. */
    public void setDefaultArea() {
        areaEle = driver.findElement(By.tagName("body"));
    }
}
