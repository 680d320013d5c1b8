// Stand-in launcher class (not a host class): the start of the stand-in host; hands over to standin.Launch in the transforming loader.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loaded by the application class loader (parent-first), so it touches no host or mod class itself: it sets the side,
 * then runs standin.Launch, which the transforming system class loader defines.
 * Arguments: [world folder] [number of ticks] [--client]; one argument holding spaces is split (exec's ${standin.args}).
 */
public final class Main {

    public static void main(String[] args) throws Throwable {
        List<String> split = new ArrayList<>();
        for (String arg : args) {
            for (String part : arg.trim().split("\\s+")) {
                if (!part.isEmpty()) {
                    split.add(part);
                }
            }
        }
        if (split.contains("--client")) {
            System.setProperty("standin.dist", "client");
        }
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (!(system instanceof MixinClassLoader)) {
            System.err.println("standin: start the JVM with -Djava.system.class.loader=standin.MixinClassLoader");
            System.exit(2);
        }
        Thread.currentThread().setContextClassLoader(system);
        Class<?> launch = Class.forName("standin.Launch", true, system);
        try {
            launch.getMethod("main", String[].class).invoke(null, (Object) split.toArray(new String[0]));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private Main() {
    }
}
