// Stand-in for Google's in-app billing helper (the "IabHelper" sample, which is not a Maven
// library): the outcome of one billing operation, success or failure with a message.
package iab;

public class IabResult {
    private boolean success;
    private String message;

    /**
     * The sample's IabResult is built from a response code instead, and offers getResponse().
     */
    public IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    public String getMessage() {
        return message;
    }
}
