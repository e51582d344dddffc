/*
 * Contract for reporting identifying strings of an app build, such as its channel.
 */
package app.custom;

public interface AppIdentity {
    String getAppId();

    /**
     * 获取渠道号
     */
    String getChannel();

    String getBuildType();

    String getTag();

    String getPartner();

}
