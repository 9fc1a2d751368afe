/*
 * 替身服务器：Consult 区域的接口（见 notes/api.md）。
 */
package kfwstub;

final class ConsultApi {

    static void register(StubServer server) {
    }
}
