DECLARE
  -- ORA_SQLGRAPH_TO_JSON(cursor, start, size) goes on fetching a DBMS_SQL cursor from where the
  -- last call stopped (SqlPgqDriver executes it once, its columns defined as text), skips start rows
  -- and writes the next size rows (all that are left when size is null) as a graph in JSON; a full
  -- page is not the last one. A cell holding a vertex or edge id (JSON with ELEM_TABLE and
  -- KEY_VALUE) becomes a vertex or an edge whose id is the element table followed by the key, with
  -- the properties of its element read by that key; an edge goes from the vertex before it in the
  -- row to the vertex after it. Elements are deduplicated by id.
  FUNCTION ORA_SQLGRAPH_TO_JSON(p_cursor NUMBER, p_start NUMBER, p_size NUMBER) RETURN CLOB IS
    l_columns  DBMS_SQL.DESC_TAB2;
    l_count    INTEGER;
    l_value    VARCHAR2(32767);
    l_row      INTEGER := 0;
    l_results  INTEGER := 0;
    l_last     BOOLEAN := FALSE;
    l_vertices JSON_OBJECT_T := JSON_OBJECT_T();
    l_edges    JSON_OBJECT_T := JSON_OBJECT_T();
    l_result   JSON_OBJECT_T := JSON_OBJECT_T();
    l_read     JSON_OBJECT_T := JSON_OBJECT_T();
    l_element  JSON_OBJECT_T;
    l_item     JSON_OBJECT_T;
    l_edge     JSON_OBJECT_T;
    l_owner    VARCHAR2(128);
    l_graph    VARCHAR2(128);
    l_table    VARCHAR2(128);
    l_kind     VARCHAR2(6);
    l_object_owner VARCHAR2(128);
    l_object_name  VARCHAR2(128);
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

    -- The properties the dictionary defines for the element, by name, read from the row of its
    -- table whose key columns hold the values of p_key: identifiers quoted, key values bound.
    FUNCTION properties_of(p_owner VARCHAR2, p_graph VARCHAR2, p_element VARCHAR2, p_object_owner VARCHAR2,
        p_object_name VARCHAR2, p_key JSON_OBJECT_T) RETURN JSON_OBJECT_T IS
      l_properties JSON_OBJECT_T := JSON_OBJECT_T();
      l_names      DBMS_SQL.VARCHAR2A;
      l_select     VARCHAR2(32767);
      l_where      VARCHAR2(32767);
      l_keys       JSON_KEY_LIST := p_key.GET_KEYS();
      l_cursor     INTEGER;
      l_values     CLOB;
      l_array      JSON_ARRAY_T;
    BEGIN
      FOR p IN (SELECT property_name, property_expression FROM ALL_PG_PROP_DEFINITIONS
          WHERE owner = p_owner AND graph_name = p_graph AND element_name = p_element ORDER BY property_name) LOOP
        l_names(l_names.COUNT + 1) := p.property_name;
        l_select := l_select || CASE WHEN l_names.COUNT > 1 THEN ', ' END
          || DBMS_ASSERT.ENQUOTE_NAME(p.property_expression, FALSE);
      END LOOP;
      IF l_names.COUNT = 0 OR l_keys IS NULL THEN
        RETURN l_properties;
      END IF;
      FOR i IN 1 .. l_keys.COUNT LOOP
        l_where := l_where || CASE WHEN i > 1 THEN ' AND ' END || DBMS_ASSERT.ENQUOTE_NAME(l_keys(i), FALSE)
          || ' = :k' || i;
      END LOOP;
      l_cursor := DBMS_SQL.OPEN_CURSOR;
      BEGIN
        DBMS_SQL.PARSE(l_cursor, 'SELECT JSON_ARRAY(' || l_select || ' NULL ON NULL RETURNING CLOB) FROM '
          || DBMS_ASSERT.ENQUOTE_NAME(p_object_owner, FALSE) || '.' || DBMS_ASSERT.ENQUOTE_NAME(p_object_name, FALSE)
          || ' WHERE ' || l_where, DBMS_SQL.NATIVE);
        FOR i IN 1 .. l_keys.COUNT LOOP
          DBMS_SQL.BIND_VARIABLE(l_cursor, 'k' || i, p_key.GET_STRING(l_keys(i)));
        END LOOP;
        DBMS_SQL.DEFINE_COLUMN(l_cursor, 1, l_values);
        IF DBMS_SQL.EXECUTE_AND_FETCH(l_cursor) > 0 THEN
          DBMS_SQL.COLUMN_VALUE(l_cursor, 1, l_values);
          l_array := JSON_ARRAY_T.PARSE(l_values);
          FOR i IN 1 .. l_names.COUNT LOOP
            l_properties.PUT(l_names(i), l_array.GET(i - 1));
          END LOOP;
        END IF;
      EXCEPTION
        WHEN OTHERS THEN
          DBMS_SQL.CLOSE_CURSOR(l_cursor);
          RAISE;
      END;
      DBMS_SQL.CLOSE_CURSOR(l_cursor);
      RETURN l_properties;
    END;
  BEGIN
    DBMS_SQL.DESCRIBE_COLUMNS2(p_cursor, l_count, l_columns);
    WHILE p_size IS NULL OR l_results < p_size LOOP
      IF DBMS_SQL.FETCH_ROWS(p_cursor) = 0 THEN
        l_last := TRUE;
        EXIT;
      END IF;
      l_row := l_row + 1;
      IF l_row > p_start THEN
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
            SELECT element_kind, object_owner, object_name INTO l_kind, l_object_owner, l_object_name
              FROM ALL_PG_ELEMENTS WHERE owner = l_owner AND graph_name = l_graph AND element_name = l_table;
            SELECT JSON_ARRAYAGG(label_name) INTO l_labels FROM ALL_PG_ELEMENT_LABELS
              WHERE owner = l_owner AND graph_name = l_graph AND element_name = l_table;
            l_item := JSON_OBJECT_T();
            l_item.PUT('id', l_id);
            l_item.PUT('labels', JSON_ARRAY_T.PARSE(NVL(l_labels, '[]')));
            IF NOT l_read.HAS(l_id) THEN
              l_read.PUT(l_id, properties_of(l_owner, l_graph, l_table, l_object_owner, l_object_name,
                l_element.GET_OBJECT('KEY_VALUE')));
            END IF;
            l_item.PUT('properties', l_read.GET_OBJECT(l_id));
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
