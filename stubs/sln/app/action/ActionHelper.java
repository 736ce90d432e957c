// Stand-in for the maker's host app (sln.app), which can't be had: the helpers an action calls.
package sln.app.action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

public class ActionHelper {
    private final ActionBasic action;

    public ActionHelper(ActionBasic action) {
        this.action = action;
    }

    public String getFlagValue(String key) {
        return action.context.flagMap.get(key);
    }

    /** The flag's integer; 0 when it is missing or not a number. */
    public int getFlagIntValue(String key) {
        try {
            return Integer.parseInt(getFlagValue(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public void wait(int seconds) {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public List<WebElement> findChildren(WebElement element) {
        return element.findElements(By.xpath("./*"));
    }

    /** Breadth first: the first of the elements that passes filter, else the same over all their children. */
    public WebElement widenSearch(List<WebElement> elements, Predicate<WebElement> filter) {
        while (!elements.isEmpty()) {
            List<WebElement> children = new ArrayList<>();
            for (WebElement element : elements) {
                if (filter.test(element)) return element;
                children.addAll(findChildren(element));
            }
            elements = children;
        }
        return null;
    }

    /** The dataMap value named by text, else text itself. */
    public String getContextValue(String text) {
        return action.context.dataMap.getOrDefault(text, text);
    }

    /** Sends keys or text to the focused element. */
    public void keyIn(CharSequence... keys) {
        new Actions(action.getDriver()).sendKeys(keys).perform();
    }

    public void ctlClick(WebElement element) {
        new Actions(action.getDriver()).keyDown(Keys.CONTROL).click(element).keyUp(Keys.CONTROL).perform();
    }

    /** Walks forward through nextActions, each action once, to the first of type whose first param is param. */
    public <T extends Action> T findAheadAction(Class<T> type, String param) {
        Set<Action> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        List<Action> queue = new ArrayList<>(action.nextActions);
        for (int i = 0; i < queue.size(); i++) {
            Action next = queue.get(i);
            if (!(next instanceof ActionBasic basic) || !seen.add(next)) continue;
            String first = basic.params.isEmpty() ? "" : basic.params.get(0).trim();
            if (type.isInstance(next) && first.equals(param)) return type.cast(next);
            queue.addAll(basic.nextActions);
        }
        return null;
    }
}
