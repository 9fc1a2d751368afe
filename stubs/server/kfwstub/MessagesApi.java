/*
 * 替身服务器：Messages 区域的接口（见 notes/api.md）。
 */
package kfwstub;

final class MessagesApi {

    static void register(StubServer server) {
    }
}
