package uk.co.senab.blueNotify;

/**
 * The push server's answer to a device's keep-alive.
 */
public enum RegistrationResult {
    /**
     * Names must match the server's keep-alive answers exactly, because keepAlive maps them with
     * valueOf.
     */
    SUCCESS,
    DEVICE_UID_NOT_FOUND,
    INVALID_GCM_TOKEN,
    INVALID_FB_TOKEN,
    ERROR
}
