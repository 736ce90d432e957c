// Stand-in for the maker's host app (sln.app), which can't be had: the base of every action.
package sln.app.action;

import java.util.ArrayList;
import java.util.List;

import org.openqa.selenium.WebDriver;

import sln.app.Context;

public abstract class ActionBasic implements Action {
    public Context context;
    public List<String> params;
    public Status status = Status.NAN;
    public List<Action> nextActions = new ArrayList<>();
    public ActionHelper helper = new ActionHelper(this);

    public ActionBasic(Context context, List<String> params) {
        this.context = context;
        this.params = new ArrayList<>(params);
    }

    /** The context's driver of the moment: a flag may move it into a frame. */
    public WebDriver getDriver() {
        return context.driver;
    }

    public void init() {
        status = Status.INIT;
    }

    public void finish() {
        status = Status.FINISH;
    }
}
