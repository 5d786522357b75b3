/**
 * Stand-in for the phone's SMS billing service, which is not rebuilt here. It sends nothing and
 * answers unpaid. Only a test's own call may set it to paid, by setting the private field paid.
 */
public final class ResourceLoader {
    private static boolean paid = false;
    private static ResourceLoader instance;

    public static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    /** Takes the service codes of a revive or a stage purchase. */
    public void init(String shortCode, String premiumCode) {
    }

    /** Pays for a revive or a stage; true when the payment went through. */
    public boolean execute() {
        return paid;
    }

    /** Takes the service codes of an activation. */
    public void configure(String shortCode, String premiumCode) {
    }

    /** Pays one activation message; true when the payment went through. */
    public boolean submit() {
        return paid;
    }
}
