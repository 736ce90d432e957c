// Stand-in for the maker's host app (sln.app), which can't be had: runs a script of actions in Chromium.
package sln.app;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

import sln.app.action.Action;
import sln.app.action.ActionBasic;

public class Main {
    public static void main(String[] args) throws Exception {
        run(args[0]);
    }

    /**
     * A script holds one action a line: its full class name, then its params, separated by tabs.
     * Blank lines and lines starting with # are skipped.
     */
    public static Context run(String script) throws Exception {
        Path folder = Paths.get(script).getParent();
        Context context = new Context();
        context.workspacePath = folder == null ? "." : folder.toString();
        try (Stream<Path> files = Files.list(Paths.get(context.workspacePath))) {
            files.filter(Files::isRegularFile).forEach(f -> context.resourceMap.put(f.toString(), f.toFile()));
        }
        List<ActionBasic> actions = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(script))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] parts = line.split("\t", -1);
            List<String> params = Arrays.asList(parts).subList(1, parts.length);
            actions.add((ActionBasic) Class.forName(parts[0].trim())
                    .getConstructor(Context.class, List.class).newInstance(context, params));
        }
        for (int i = 0; i + 1 < actions.size(); i++) actions.get(i).nextActions.add(actions.get(i + 1));

        ChromeOptions options = new ChromeOptions().addArguments("--no-sandbox", "--disable-dev-shm-usage",
                "--disable-gpu", "--no-first-run", "--disable-background-networking", "--disable-component-update",
                "--disable-sync");
        if (System.getenv("DISPLAY") == null) options.addArguments("--headless");
        context.driver = new ChromeDriver(options);
        try {
            if (!actions.isEmpty()) actions.get(0).take();
        } finally {
            context.driver.quit();
        }
        for (Action action : actions) {
            System.out.println(action.getClass().getSimpleName() + " " + ((ActionBasic) action).status);
        }
        return context;
    }
}
