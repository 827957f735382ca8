/*
 * Optional display mode switches for interaction, fit-to-screen, sticky mode and annotation. Each
 * setter stores its Boolean and returns this so calls can be chained, and a flag that is never set
 * is read back as null.
 */
package oracle.pgx.graphviz.driver.featureFlags;

public class GraphModes {
  /**
   * Null means the flag was never set; no default is applied here.
   */
  private Boolean interaction;
  private Boolean fitToScreen;
  private Boolean stickyMode;
  private Boolean annotation;

  public Boolean getInteraction() {
    return interaction;
  }

  public GraphModes setInteraction(Boolean interaction) {
    this.interaction = interaction;

    return this;
  }

  public Boolean getFitToScreen() {
    return fitToScreen;
  }

  public GraphModes setFitToScreen(Boolean fitToScreen) {
    this.fitToScreen = fitToScreen;

    return this;
  }

  public Boolean getStickyMode() {
    return stickyMode;
  }

  public GraphModes setStickyMode(Boolean stickyMode) {
    this.stickyMode = stickyMode;

    return this;
  }

  public Boolean getAnnotation() {
    return annotation;
  }

  public GraphModes setAnnotation(Boolean annotation) {
    this.annotation = annotation;

    return this;
  }
}
