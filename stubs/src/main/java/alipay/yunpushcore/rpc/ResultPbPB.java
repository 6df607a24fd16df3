package alipay.yunpushcore.rpc;

/**
 * Stand-in for the push gateway's result.
 */
public class ResultPbPB {
    public Boolean success;
    public String code;
    public String message;

    public ResultPbPB(boolean success, String code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }
}
