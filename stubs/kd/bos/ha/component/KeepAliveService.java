package kd.bos.ha.component;

import org.apache.log4j.Logger;

/**
 * Stand-in for the platform's HA keep-alive component, which this library only starts.
 */
public class KeepAliveService {

    private static Logger logger = Logger.getLogger(KeepAliveService.class);

    public static void start() {
        logger.info("KeepAliveService started");
    }
}
