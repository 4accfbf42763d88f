package kd.bos.exception;

/**
 * Stand-in for the platform's kd.bos.exception module: the error codes this library raises.
 */
public class BosErrorCode {

    public static final ErrorCode zookeepConfiguration = new ErrorCode("zookeepConfiguration", "Configuration center error: {0}");
}
