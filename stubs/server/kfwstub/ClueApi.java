/*
 * 替身服务器：Clue 区域的接口（见 notes/api.md）。
 */
package kfwstub;

final class ClueApi {

    static void register(StubServer server) {
    }
}
