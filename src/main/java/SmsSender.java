/**
 * Prints one console line and returns true with no other effect.
 */
public final class SmsSender {
	public static boolean sendSms() {
		Object result = null;

		System.out.println("**************** 发送短信");
		return true;
	}
}
