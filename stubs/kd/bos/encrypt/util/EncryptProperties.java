package kd.bos.encrypt.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's kd.bos.encrypt.util module: the ids of the schemas whose values are
 * encrypted.
 */
public class EncryptProperties {

    public static final Set<String> SCHEMA_BASED_ENCRYPT_SCHEMA_IDS = ConcurrentHashMap.newKeySet();
}
