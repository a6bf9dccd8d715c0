/*
 * Backend stand-in (see Backend): chat: friends, friend requests, phone-book friends, groups.
 */
package backend;

class ChatApi {

	static void register(final Backend b) {
	}
}
