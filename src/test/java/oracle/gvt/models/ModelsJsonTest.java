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
  private final ObjectMapper mapper = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);

  @Test
  void expandRequestsKeepDefaultsForOmittedFields() throws Exception {
    Expand expand = mapper.readValue("{\"dynamicFormParams\": {\"map\": {\"city\": \"Rome\"}}}", Expand.class);
    assertEquals(new Expand().dynamicFormParams(new DynamicForms().map(Map.of("city", "Rome"))), expand);
    assertEquals(List.of(), expand.getVerticesIds());
    assertEquals(1, expand.getNumberOfHops());

    ExpandTemplate template = mapper.readValue(
        "{\"navigation\": {\"operator\": \"AND\"}, \"destination\": {\"operator\": \"OR\", \"conditions\": "
            + "[{\"component\": \"vertex\", \"property\": \"label\", \"operator\": \"=\", \"value\": \"CITY\"}]}}",
        ExpandTemplate.class);
    assertNull(template.getNumberOfHops());
    assertTrue(template.getNavigation().getConditions().isEmpty());
    assertEquals("CITY", template.getDestination().getConditions().get(0).getValue());
  }

  @Test
  void networkWithGraphRoundTrips() throws Exception {
    String json = "{\"schema\": \"HR\", \"name\": \"G\", \"resultSetId\": \"r1\", \"table\": \"e\\nE(1)\", "
        + "\"resultType\": \"NETWORK\", \"graph\": {\"numResults\": 1, \"graphOwner\": \"HR\", \"graphName\": \"G\", "
        + "\"isLastResultSet\": true, "
        + "\"vertices\": [{\"id\": \"P(1)\", \"labels\": [\"P\"], \"properties\": {\"AGE\": 40, \"NAME\": \"Ann\"}}, "
        + "{\"id\": \"P(2)\", \"labels\": [\"P\"], \"properties\": {}}], "
        + "\"edges\": [{\"id\": \"E(1)\", \"source\": \"P(1)\", \"target\": \"P(2)\", \"labels\": [\"KNOWS\"], "
        + "\"properties\": {\"SINCE\": 2001.5}}]}}";
    ResultNetwork network = mapper.readValue(json, ResultNetwork.class);
    Edge edge = network.getGraph().getEdges().get(0);
    assertEquals(List.of("P(1)", "P(2)"), List.of(edge.getSource(), edge.getTarget()));
    assertEquals(40, network.getGraph().getVertices().get(0).getProperties().get("AGE"));
    assertEquals(mapper.readTree(json), mapper.readTree(mapper.writeValueAsString(network)));
  }

  @Test
  void graphListsAndInformationSurvive() throws Exception {
    GraphsByType byType = new GraphsByType()
        .addSqlItem(new GraphOwnerAndName().schema("HR").name("S1").state(GraphState.DATABASE))
        .addPgqlItem(new GraphOwnerAndName().schema("HR").name("P1"))
        .addPgqlItem(new GraphOwnerAndName().schema("SALES").name("P2"));
    GraphsByType back = mapper.readValue(mapper.writeValueAsString(byType), GraphsByType.class);
    assertEquals(GraphState.DATABASE, back.getSql().get(0).getState());
    assertEquals("SALES.P2", back.getPgql().get(1).getSchema() + "." + back.getPgql().get(1).getName());
    assertNull(back.getRdf());

    DatabaseGraphInformation info = new DatabaseGraphInformation().schema("HR");
    info.state(GraphState.DATABASE).vertexLabels(List.of("PERSON", "CITY")).addEdgeLabelsItem("LIVES_IN")
        .addVertexPropertiesItem("NAME");
    DatabaseGraphInformation infoBack =
        mapper.readValue(mapper.writeValueAsString(info), DatabaseGraphInformation.class);
    assertEquals(info, infoBack);
    assertEquals("HR", infoBack.getSchema());
    assertNull(infoBack.getEdgeProperties());
  }
}
