/*
 * Checks that the model classes map to and from JSON with Jackson when null fields are left out.
 * It covers defaults for omitted fields, round trips judged by equals, hashCode and the JSON tree,
 * and list helpers that remove items by equality.
 */
package oracle.gvt.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ModelsJsonTest {
  /**
   * NON_NULL keeps unset fields out of the output, so written JSON can match input that omitted
   * them.
   */
  private final ObjectMapper mapper = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);

  @Test
  void expandRequestsKeepDefaultsForOmittedFields() throws Exception {
    // Omitted fields keep the constructor defaults, an empty verticesIds and one hop, which is why
    // equality with a built instance holds.
    Expand expand = mapper.readValue("{\"dynamicFormParams\": {\"map\": {\"city\": \"Rome\"}}}", Expand.class);
    assertEquals(new Expand().dynamicFormParams(new DynamicForms().map(Map.of("city", "Rome"))), expand);
    assertEquals(List.of(), expand.getVerticesIds());
    assertEquals(1, expand.getNumberOfHops());

    ExpandTemplate template = mapper.readValue(
        "{\"navigation\": {\"operator\": \"AND\"}, \"destination\": {\"operator\": \"OR\", \"conditions\": "
            + "[{\"component\": \"vertex\", \"property\": \"label\", \"operator\": \"=\", \"value\": \"CITY\"}]}}",
        ExpandTemplate.class);
    // ExpandTemplate has no hop default, and a navigation given without conditions reads back as
    // an empty list.
    assertNull(template.getNumberOfHops());
    assertTrue(template.getNavigation().getConditions().isEmpty());
    assertEquals("CITY", template.getDestination().getConditions().get(0).getValue());
  }

  @Test
  void modelsEqualAfterJsonRoundTripAndRemoveEqualItems() throws Exception {
    // The integer 40, the fraction 2001.5 and the escaped newline in table must all come back in
    // the written tree.
    String json = "{\"schema\": \"HR\", \"name\": \"G\", \"resultSetId\": \"r1\", \"table\": \"e\\nE(1)\", "
        + "\"resultType\": \"NETWORK\", \"graph\": {\"numResults\": 1, \"graphOwner\": \"HR\", \"graphName\": \"G\", "
        + "\"isLastResultSet\": true, "
        + "\"vertices\": [{\"id\": \"P(1)\", \"labels\": [\"P\"], \"properties\": {\"AGE\": 40, \"NAME\": \"Ann\"}}, "
        + "{\"id\": \"P(2)\", \"labels\": [\"P\"], \"properties\": {}}], "
        + "\"edges\": [{\"id\": \"E(1)\", \"source\": \"P(1)\", \"target\": \"P(2)\", \"labels\": [\"KNOWS\"], "
        + "\"properties\": {\"SINCE\": 2001.5}}]}}";
    ResultNetwork network = mapper.readValue(json, ResultNetwork.class);
    String written = mapper.writeValueAsString(network);
    // The tree comparison ignores key order but needs every field, so a lost or renamed field
    // fails here.
    assertEquals(mapper.readTree(json), mapper.readTree(written));
    Graph graph = network.getGraph();
    Graph back = mapper.readValue(written, ResultNetwork.class).getGraph();
    assertEquals(graph, back);
    // Equal copies must share hash codes, and toString prints fields as "name: value".
    assertEquals(graph.hashCode(), back.hashCode());
    assertTrue(back.toString().contains("source: P(1)"), back.toString());
    // back is a separate copy, so removal matches by equality: one edge and one vertex go, leaving
    // 0 edges and 1 vertex.
    back.removeEdgesItem(graph.getEdges().get(0)).removeVerticesItem(graph.getVertices().get(1));
    assertEquals(List.of(0, 1), List.of(back.getEdges().size(), back.getVertices().size()));

    GraphsByType byType = new GraphsByType()
        .addSqlItem(new GraphOwnerAndName().schema("HR").name("S1").state(GraphState.DATABASE))
        .addPgqlItem(new GraphOwnerAndName().schema("HR").name("P1"));
    GraphsByType byTypeBack = mapper.readValue(mapper.writeValueAsString(byType), GraphsByType.class);
    assertEquals(byType, byTypeBack);
    // A fresh but equal item removes the only pgql entry.
    assertTrue(byTypeBack.removePgqlItem(new GraphOwnerAndName().schema("HR").name("P1")).getPgql().isEmpty());
  }

  @Test
  void databaseGraphInformationSurvives() throws Exception {
    DatabaseGraphInformation info = new DatabaseGraphInformation().schema("HR");
    info.state(GraphState.DATABASE).vertexLabels(List.of("PERSON", "CITY")).addEdgeLabelsItem("LIVES_IN")
        .addVertexPropertiesItem("NAME");
    DatabaseGraphInformation infoBack =
        mapper.readValue(mapper.writeValueAsString(info), DatabaseGraphInformation.class);
    assertEquals(info, infoBack);
    assertEquals("HR", infoBack.getSchema());
    // Edge properties that were never set stay null after the round trip rather than becoming an
    // empty list.
    assertNull(infoBack.getEdgeProperties());
  }
}
