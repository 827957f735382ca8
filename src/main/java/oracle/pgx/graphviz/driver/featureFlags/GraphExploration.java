/*
 * Holds optional on/off switches for graph exploration actions: expand, focus, group, ungroup,
 * drop, undo, redo and reset. Each setter stores its value and returns this, so calls can be
 * chained, e.g. new GraphExploration().setExpand(true).setUndo(false). The fields are Boolean
 * objects, so a flag that is never set reads back as null, not false.
 */
package oracle.pgx.graphviz.driver.featureFlags;

public class GraphExploration {
  /**
   * Null until setExpand is called; the getters supply no default.
   */
  private Boolean expand;
  private Boolean focus;
  private Boolean group;
  private Boolean ungroup;
  private Boolean drop;
  private Boolean undo;
  private Boolean redo;
  private Boolean reset;

  public Boolean getExpand() {
    return expand;
  }

  public GraphExploration setExpand(Boolean expand) {
    this.expand = expand;

    return this;
  }

  public Boolean getFocus() {
    return focus;
  }

  public GraphExploration setFocus(Boolean focus) {
    this.focus = focus;

    return this;
  }

  public Boolean getGroup() {
    return group;
  }

  public GraphExploration setGroup(Boolean group) {
    this.group = group;

    return this;
  }

  public Boolean getUngroup() {
    return ungroup;
  }

  public GraphExploration setUngroup(Boolean ungroup) {
    this.ungroup = ungroup;

    return this;
  }

  public Boolean getDrop() {
    return drop;
  }

  public GraphExploration setDrop(Boolean drop) {
    this.drop = drop;

    return this;
  }

  public Boolean getUndo() {
    return undo;
  }

  public GraphExploration setUndo(Boolean undo) {
    this.undo = undo;

    return this;
  }

  public Boolean getRedo() {
    return redo;
  }

  public GraphExploration setRedo(Boolean redo) {
    this.redo = redo;

    return this;
  }

  public Boolean getReset() {
    return reset;
  }

  public GraphExploration setReset(Boolean reset) {
    this.reset = reset;

    return this;
  }
}
