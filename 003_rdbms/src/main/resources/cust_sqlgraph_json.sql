DECLARE
  -- ORA_SQLGRAPH_TO_JSON(cursor, start, size) runs a parsed DBMS_SQL cursor and writes its rows
  -- start + 1 .. start + size (to the last row when size is null) as a graph in JSON. A cell holding
  -- a vertex or edge id (JSON with ELEM_TABLE and KEY_VALUE) becomes a vertex or an edge whose id is
  -- the element table followed by the key; an edge goes from the vertex before it in the row to the
  -- vertex after it. Elements are deduplicated by id.
  FUNCTION ORA_SQLGRAPH_TO_JSON(p_cursor NUMBER, p_start NUMBER, p_size NUMBER) RETURN CLOB IS
    l_columns  DBMS_SQL.DESC_TAB2;
    l_count    INTEGER;
    l_status   INTEGER;
    l_value    VARCHAR2(32767);
    l_row      INTEGER := 0;
    l_results  INTEGER := 0;
    l_last     BOOLEAN := TRUE;
    l_vertices JSON_OBJECT_T := JSON_OBJECT_T();
    l_edges    JSON_OBJECT_T := JSON_OBJECT_T();
    l_result   JSON_OBJECT_T := JSON_OBJECT_T();
    l_element  JSON_OBJECT_T;
    l_item     JSON_OBJECT_T;
    l_edge     JSON_OBJECT_T;
    l_owner    VARCHAR2(128);
    l_graph    VARCHAR2(128);
    l_table    VARCHAR2(128);
    l_kind     VARCHAR2(6);
    l_labels   VARCHAR2(4000);
    l_id       VARCHAR2(4000);
    l_previous VARCHAR2(4000);

    FUNCTION to_array(p_elements JSON_OBJECT_T) RETURN JSON_ARRAY_T IS
      l_array JSON_ARRAY_T := JSON_ARRAY_T();
      l_keys  JSON_KEY_LIST := p_elements.GET_KEYS();
    BEGIN
      IF l_keys IS NOT NULL THEN
        FOR i IN 1 .. l_keys.COUNT LOOP
          l_array.APPEND(p_elements.GET(l_keys(i)));
        END LOOP;
      END IF;
      RETURN l_array;
    END;
  BEGIN
    DBMS_SQL.DESCRIBE_COLUMNS2(p_cursor, l_count, l_columns);
    FOR i IN 1 .. l_count LOOP
      DBMS_SQL.DEFINE_COLUMN(p_cursor, i, l_value, 32767);
    END LOOP;
    l_status := DBMS_SQL.EXECUTE(p_cursor);
    WHILE DBMS_SQL.FETCH_ROWS(p_cursor) > 0 LOOP
      l_row := l_row + 1;
      IF l_row > p_start THEN
        IF p_size IS NOT NULL AND l_results >= p_size THEN
          l_last := FALSE;
          EXIT;
        END IF;
        l_results := l_results + 1;
        l_previous := NULL;
        l_edge := NULL;
        FOR i IN 1 .. l_count LOOP
          DBMS_SQL.COLUMN_VALUE(p_cursor, i, l_value);
          IF INSTR(l_value, '"ELEM_TABLE"') > 0 THEN
            l_element := JSON_OBJECT_T.PARSE(l_value);
            l_owner := l_element.GET_STRING('GRAPH_OWNER');
            l_graph := l_element.GET_STRING('GRAPH_NAME');
            l_table := l_element.GET_STRING('ELEM_TABLE');
            l_id := l_table || l_element.GET_OBJECT('KEY_VALUE').TO_STRING();
            -- An element table unknown to the dictionary (an alias) raises NO_DATA_FOUND.
            SELECT element_kind INTO l_kind FROM ALL_PG_ELEMENTS
              WHERE owner = l_owner AND graph_name = l_graph AND element_name = l_table;
            SELECT JSON_ARRAYAGG(label_name) INTO l_labels FROM ALL_PG_ELEMENT_LABELS
              WHERE owner = l_owner AND graph_name = l_graph AND element_name = l_table;
            l_item := JSON_OBJECT_T();
            l_item.PUT('id', l_id);
            l_item.PUT('labels', JSON_ARRAY_T.PARSE(NVL(l_labels, '[]')));
            l_item.PUT('properties', JSON_OBJECT_T());
            IF l_kind = 'VERTEX' THEN
              l_vertices.PUT(l_id, l_item);
              IF l_edge IS NOT NULL THEN
                l_edge.PUT('target', l_id);
                l_edges.PUT(l_edge.GET_STRING('id'), l_edge);
                l_edge := NULL;
              END IF;
              l_previous := l_id;
            ELSE
              l_item.PUT('source', l_previous);
              l_edge := l_item;
            END IF;
          END IF;
        END LOOP;
      END IF;
    END LOOP;
    IF p_start > 0 AND l_row <= p_start THEN
      RAISE_APPLICATION_ERROR(-20001, 'page_start index exceeds the total number of rows returned. '
        || 'Please reset page_start to a valid value within the range of available results.');
    END IF;
    l_result.PUT('vertices', to_array(l_vertices));
    l_result.PUT('edges', to_array(l_edges));
    l_result.PUT('numResults', l_results);
    l_result.PUT('isLastResultSet', l_last);
    l_result.PUT('graphOwner', l_owner);
    l_result.PUT('graphName', l_graph);
    RETURN l_result.TO_CLOB();
  END ORA_SQLGRAPH_TO_JSON;
