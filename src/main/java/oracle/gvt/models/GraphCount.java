package oracle.gvt.models;

import com.fasterxml.jackson.annotation.JsonTypeName;

import io.swagger.annotations.ApiModel;

/**
 * Number of distinct vertices and edges in a query result; no driver here counts them yet.
 **/
@ApiModel(description = "Number of distinct vertices and edges in a query result")
@JsonTypeName("GraphCount")

public class GraphCount {
}
