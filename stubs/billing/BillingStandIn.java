/*
 * Stand-in for the app store's billing service, which can't be had here. It answers unpaid; only
 * a test's own call to setPaidForTest(true) makes it answer paid. Not a billing client.
 */
package billing;

public final class BillingStandIn {
    private static volatile boolean paid = false;

    private BillingStandIn() {
    }

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    /** The purchase token of a paid purchase of the goods for that order, or null when unpaid. */
    public static String purchase(String goodsId, String orderNo) {
        return paid ? "token-" + goodsId + "-" + orderNo : null;
    }
}
