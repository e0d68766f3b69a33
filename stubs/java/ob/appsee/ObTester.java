// Stand-in for the Appsee SDK's ObTester: tells whether the SDK's classes were renamed by an obfuscator.
package ob.appsee;

public final class ObTester {
    public static boolean test() {
        return ObTester.class.getSimpleName().length() <= 2;
    }

    private ObTester() {
    }
}
