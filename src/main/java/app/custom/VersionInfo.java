package app.custom;

public interface VersionInfo {
    int getVersionCode();

    String getVersionKey();
}
