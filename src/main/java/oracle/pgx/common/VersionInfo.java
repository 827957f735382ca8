package oracle.pgx.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.pgx.config.VersionConfig;

/**
 * Server version data. Only the first four fields carry explicit JSON names.
 */
public class VersionInfo {

  @JsonProperty("release_version")
  private String releaseVersion;

  @JsonProperty("version")
  private String apiVersion;

  @JsonProperty("server_type")
  private String serverType;

  @JsonProperty("built")
  private String build;

  private String commit;
  private Map<String, String> displayFields;

  private static final String PGQL_VERSION = "2.0";

  /**
   * This leaves every field null, including displayFields, which toString therefore checks for
   * null.
   */
  private VersionInfo() {}

  /**
   * Constructor of the VersionInfo class.
   *
   * @param releaseVersion release version of the PGX server
   * @param apiVersion the version of the API
   * @param built the build timestamp
   * @param serverType the name of the server flavor
   * @param commit the commit hash the server was built from
   */
  public VersionInfo(String releaseVersion, String apiVersion, String built, String serverType, String commit) {
    this.releaseVersion = releaseVersion;
    this.apiVersion = apiVersion;
    this.serverType = serverType;
    this.commit = commit;
    this.build = built;
    this.displayFields = new HashMap<>();
  }

  /**
   * Returns the release version of the PGX server
   *
   * @return release version of the PGX server
   */
  public String getReleaseVersion() {
    return releaseVersion;
  }

  private void setReleaseVersion(String releaseVersion) {
    this.releaseVersion = releaseVersion;
  }

  /**
   * Returns the version of the API
   *
   * @return the version of the API
   */
  public String getApiVersion() {
    return apiVersion;
  }

  private void setApiVersion(String apiVersion) {
    this.apiVersion = apiVersion;
  }

  /**
   * Returns the server type.
   *
   * @return server type
   */
  public String getServerType() {
    return serverType;
  }

  private void setServerType(String serverType) {
    this.serverType = serverType;
  }

  /**
   * Returns the timestamp this PGX server was built.
   *
   * @return the timestamp this PGX server was built
   */
  public String getBuild() {
    return build;
  }

  private void setBuild(String build) {
    this.build = build;
  }

  /**
   * Returns the commit hash the PGX server has been built from.
   *
   * @return the commit hash the PGX server has been built from
   */
  public String getCommit() {
    return commit;
  }

  private void setCommit(String commit) {
    this.commit = commit;
  }

  /**
   * Gets the version of PGQL
   *
   * @return the version of PGQL
   */
  public String getPgqlVersion() {
    return PGQL_VERSION;
  }

  /**
   * Get a map that describes more detailed properties of PGX
   *
   * @return the map with version properties
   */
  public Map<String, String> getDisplayFields() {
    // This returns the live map, not a copy, so entries added through it change toString.
    return displayFields;
  }

  @Override
  public String toString() {
    // A non-empty displayFields replaces the fixed field list entirely. Entry order follows
    // HashMap iteration and is unspecified. Example: {a=1} gives VersionInfo[a=1].
    return (displayFields == null || displayFields.isEmpty()) ?
        getClass().getSimpleName() + "[releaseVersion=" + releaseVersion +
            ",apiVersion=" + apiVersion +
            ",pgqlVersion=" + PGQL_VERSION +
            ",serverType=" + serverType +
            ",build=" + build +
            ",commit=" + commit + "]" :
        getClass().getSimpleName() + displayFields.entrySet().stream().map(entry -> entry.getKey() + "=" + entry.getValue())
            .collect(Collectors.joining(",", "[", "]"));
  }

  /**
   * Everything except the server flavor is fixed in this factory.
   */
  public static VersionInfo getInstance(String serverFlavor) {
    return new VersionInfo(VersionConfig.RELEASE_VERSION, VersionConfig.API_VERSION, VersionConfig.BUILD_DATE,
        serverFlavor, VersionConfig.COMMIT_HASH);
  }
}
