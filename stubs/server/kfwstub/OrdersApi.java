/*
 * 替身服务器：Orders 区域的接口（见 notes/api.md）。
 */
package kfwstub;

final class OrdersApi {

    static void register(StubServer server) {
        OrderFilesApi.register(server);
    }
}
