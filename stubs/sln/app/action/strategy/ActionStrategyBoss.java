// Stand-in for the maker's host app (sln.app), which can't be had: finds an element by a guide.
package sln.app.action.strategy;

import java.util.List;
import java.util.function.Predicate;

import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

import sln.app.Context;

public final class ActionStrategyBoss {
    private static final String[] GUIDE_ATTRIBUTES = {"id", "name", "value", "placeholder", "title", "aria-label"};

    public interface ActionStrategy {
        WebElement find(String guide, Context context, Predicate<WebElement> filter);
    }

    /** Looks inside the working area tag by tag, in the given order, each tag's elements in document order. */
    public static ActionStrategy buildTopDownPattern(List<String> tags) {
        return (guide, context, filter) -> {
            for (String tag : tags) {
                for (WebElement element : context.areaEle.findElements(By.tagName(tag))) {
                    if (filter.test(element) && matches(element, guide)) return element;
                }
            }
            return null;
        };
    }

    private static boolean matches(WebElement element, String guide) {
        if (guide.equals(element.getText().trim())) return true;
        for (String attribute : GUIDE_ATTRIBUTES) {
            if (guide.equals(element.getAttribute(attribute))) return true;
        }
        return false;
    }
}
