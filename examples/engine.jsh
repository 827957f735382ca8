// The visualization host's part on the engine: query, expand, smart expand, schema.
// Run from the repository root: ./shell --pgx_conf examples/engine.json examples/engine.jsh
import oracle.gvt.models.DynamicForms;
import oracle.gvt.models.ExpandTemplate;
import oracle.pgx.graphviz.driver.PgxGraphSchema;
import oracle.pgx.graphviz.driver.PgxVisualQuery;
import oracle.pgx.graphviz.driver.PgxVisualization;

var visualQuery = new PgxVisualQuery(new HashMap<>(Map.of("graphviz.driver.session", session.getId())));
var result = visualQuery.queryPgql("SELECT a, k, b FROM MATCH (a:person)-[k:knows]->(b) WHERE a.name = 'Ann'",
    Map.of("graphName", "people"));
System.out.println("query (" + result.getType() + "): " + result.getJson());

var visualization = new PgxVisualization(session, new HashMap<>());
var mapper = visualization.getMapper();
System.out.println("expand 2 hops from Ann: "
    + visualization.expandGraph("people", new String[] {"person(1)"}, 2, new DynamicForms()).getJson());

var template = mapper.readValue("{\"navigation\": {\"conditions\": [], \"operator\": \"and\"},"
    + " \"destination\": {\"conditions\": [{\"component\": \"vertex\", \"property\": \"label\","
    + " \"operator\": \"=\", \"value\": \"city\"}], \"operator\": \"and\"}}", ExpandTemplate.class);
System.out.println("smart expand from Ann to cities: "
    + visualization.smartExpandGraph("people", new String[] {"person(1)"}, template, new DynamicForms()).getJson());

System.out.println("schema: " + mapper.writeValueAsString(PgxGraphSchema.getGraphSchema(session.getGraph("people"))));
