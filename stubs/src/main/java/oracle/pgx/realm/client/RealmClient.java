// Stand-in for the in-memory graph engine: the holder of the token a remote instance is reached with.
package oracle.pgx.realm.client;

public interface RealmClient {

  void setToken(String token);

  String getToken();
}
