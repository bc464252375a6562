/*
 * Stand-in for the ad SDK's callback that hands over the device uuid it keeps.
 */
package unnamed;

public interface UuidCallback {
    void onResult(int resultType, String uuid);
}
