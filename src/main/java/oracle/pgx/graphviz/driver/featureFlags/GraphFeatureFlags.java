/*
 * Groups the visualization feature switches: three nested objects (GraphExploration, GraphModes,
 * GraphLegend) carry grouped flags, and the remaining Boolean fields are single switches. Setters
 * return this, so a whole configuration can be built in one chained expression. Nested objects are
 * stored by reference, so changing one after setExploration also changes what getExploration
 * returns. Every field starts as null, so a caller reading a flag must handle null as well as true
 * and false.
 */
package oracle.pgx.graphviz.driver.featureFlags;

public class GraphFeatureFlags {

  /**
   * Stays null unless set, in which case getExploration returns null, not an empty
   * GraphExploration.
   */
  private GraphExploration exploration;
  private GraphModes modes;
  private GraphLegend legend;
  /**
   * Unlike the nested groups these are plain switches; height, dimension and layouts are Booleans
   * here too, not sizes or lists.
   */
  private Boolean visibleGraphMode;
  private Boolean liveFuzzySearch;
  private Boolean networkEvolution;
  private Boolean smartExplorer;
  private Boolean height;
  private Boolean dimension;
  private Boolean layouts;
  private Boolean pagination;
  private Boolean resultInfo;

  public GraphExploration getExploration() {
    return exploration;
  }

  public GraphFeatureFlags setExploration(GraphExploration exploration) {
    this.exploration = exploration;

    return this;
  }

  public GraphModes getModes() {
    return modes;
  }

  public GraphFeatureFlags setModes(GraphModes modes) {
    this.modes = modes;

    return this;
  }

  public GraphLegend getLegend() {
    return legend;
  }

  public GraphFeatureFlags setLegend(GraphLegend legend) {
    this.legend = legend;

    return this;
  }

  public Boolean getVisibleGraphMode() {
    return visibleGraphMode;
  }

  public GraphFeatureFlags setVisibleGraphMode(Boolean visibleGraphMode) {
    this.visibleGraphMode = visibleGraphMode;

    return this;
  }

  public Boolean getLiveFuzzySearch() {
    return liveFuzzySearch;
  }

  public GraphFeatureFlags setLiveFuzzySearch(Boolean liveFuzzySearch) {
    this.liveFuzzySearch = liveFuzzySearch;

    return this;
  }

  public Boolean getNetworkEvolution() {
    return networkEvolution;
  }

  public GraphFeatureFlags setNetworkEvolution(Boolean networkEvolution) {
    this.networkEvolution = networkEvolution;

    return this;
  }

  public Boolean getSmartExplorer() {
    return smartExplorer;
  }

  public GraphFeatureFlags setSmartExplorer(Boolean smartExplorer) {
    this.smartExplorer = smartExplorer;

    return this;
  }

  public Boolean getHeight() {
    return height;
  }

  public GraphFeatureFlags setHeight(Boolean height) {
    this.height = height;

    return this;
  }

  public Boolean getDimension() {
    return dimension;
  }

  public GraphFeatureFlags setDimension(Boolean dimension) {
    this.dimension = dimension;

    return this;
  }

  public Boolean getLayouts() {
    return layouts;
  }

  public GraphFeatureFlags setLayouts(Boolean layouts) {
    this.layouts = layouts;

    return this;
  }

  public Boolean getPagination() {
    return pagination;
  }

  public GraphFeatureFlags setPagination(Boolean pagination) {
    this.pagination = pagination;

    return this;
  }

  public Boolean getResultInfo() {
    return resultInfo;
  }

  public GraphFeatureFlags setResultInfo(Boolean resultInfo) {
    this.resultInfo = resultInfo;

    return this;
  }
}
