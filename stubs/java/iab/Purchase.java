// Stand-in for Google's in-app billing helper (the "IabHelper" sample, which is not a Maven
// library): one bought product as Google Play reports it, its sku, purchase token and order id.
package iab;

public class Purchase {
    private String sku;
    private String token;
    private String orderId;

    /**
     * The sample's Purchase parses these fields from Play's purchase JSON.
     */
    public Purchase(String sku, String token, String orderId) {
        this.sku = sku;
        this.token = token;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOrderId() {
        return orderId;
    }
}
