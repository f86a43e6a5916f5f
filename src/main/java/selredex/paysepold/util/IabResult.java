package selredex.paysepold.util;

/**
 * Outcome of a billing call: the service's response code (0 = OK) or one of IabHelper's own negative codes.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }
    public String getMessage() { return message; }
    public boolean isSuccess() { return response == IabHelper.OK; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult(" + response + "): " + message; }
}
