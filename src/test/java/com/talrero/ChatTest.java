/*
 * Drives the chat tab of MainActivity and ChatActivity under Robolectric, through static helpers
 * that open the tab, reach the fragment's conversation list and read text from row views. The main
 * test sends a message as one logged-in user and follows it into that user's conversation list. It
 * then logs in the receiver on the same IM manager and checks the receiver's unread badge, the
 * chat, and the badge clearing once the message is read. Other tests cover a blank message, the
 * tab's counters, its entries and "+" menu, and a guest being sent to log in.
 * MainActivity.friCount is static, so it is reset around every test.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.chat.ChatActivity;
import com.talrero.chat.ChatMainActivity;
import com.talrero.chat.CreateGroupActivity;
import com.talrero.chat.FaceConversionUtil;
import com.talrero.chat.GroupListActivity;
import com.talrero.circle.AddFriMainActivity;
import com.talrero.circle.NewFriendActivity;
import com.talrero.sao.MipcaActivityCapture;
import com.talrero.user.AddrActivity;
import com.talrero.user.LoginActivity;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The chat tab: its entries and "+" menu, and chatting with a user. */
public class ChatTest extends AppTest {

	/**
	 * Runs both before and after each test, because friCount lives in a static field that a test,
	 * or a click on the new-friends entry, changes and that the next MainActivity would otherwise
	 * show as its badge.
	 */
	@Before
	@After
	public void noCounts() {
		MainActivity.friCount = 0;
	}

	/** MainActivity with the chat tab shown. */
	static ActivityController<MainActivity> chatTab() throws Exception {
		// setup() takes the activity through create, start and resume, so the tab's layout exists
		// before it is clicked.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.chatLayout).performClick();
		// Polls until the fragment has built its view; list() and every test below dereference
		// getView() without a null check.
		waitFor(() -> chatFragment(controller.get()).getView() != null);
		return controller;
	}

	static ChatMainActivity chatFragment(MainActivity main) {
		return main.chatFragment;
	}

	static ListView list(MainActivity main) {
		return (ListView) chatFragment(main).getView().findViewById(R.id.chatList);
	}

	static View row(ListView list, int position) {
		// A null convertView makes the adapter inflate a new row on each call, so a row is a
		// snapshot: values that change later are read by calling row() again, not from a row
		// already held.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Searches from the decor view, so any id inside the activity's window can be read.
	 */
	static String text(android.app.Activity parent, int id) {
		return text(parent.getWindow().getDecorView(), id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void aMessageReachesTheOtherUsersConversationsAndChat() throws Exception {
		// User b exists in the backend before a logs in, and b's userId is what the chat intent
		// passes as targetUserId.
		Map<String, Object> b = user("13770000102", "13770000102", "secret", "");
		final Map<String, Object> a = loggedIn("13770000101");
		// Kept final for the lambdas; the wait that follows needs "[微笑]" (four chars, spans 0 to
		// 4) to carry one ImageSpan before faces are sent.
		final MainActivity main = chatTab().get();
		// the faces table that MainActivity reads at the start
		waitFor(() -> FaceConversionUtil.getInstace().getExpressionString(main, "[微笑]")
				.getSpans(0, 4, ImageSpan.class).length == 1);

		// a friend's card opens the chat as SimpleMessageActivity does
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("userNick", "老王");
		intent.putExtra("identify", "13770000102");
		intent.putExtra("targetUserId", (String) b.get("userId"));
		intent.putExtra("type", TIMConversationType.C2C);
		final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		// The title is taken from the userNick extra, not from the identify.
		assertEquals("老王", text(chat, R.id.chatTitle));
		type(chat, R.id.chatInput, "你好[微笑]");
		// send is called directly as the click handler, with no view.
		chat.send(null);
		final ListView messages = (ListView) chat.findViewById(R.id.chatList);
		waitFor(() -> messages.getAdapter().getCount() == 1);
		View sent = row(messages, 0);
		assertEquals("我", text(sent, R.id.chatMsgName));
		CharSequence content = ((TextView) sent.findViewById(R.id.chatMsgContent)).getText();
		assertEquals("你好[微笑]", content.toString());
		// The text keeps the face code as typed, while exactly one ImageSpan over the whole
		// content draws it as a face.
		assertEquals(1, ((Spanned) content).getSpans(0, content.length(), ImageSpan.class).length);
		assertEquals("", text(chat, R.id.chatInput));

		// the sender's own conversation: last message, nothing unread
		chatFragment(main).refresh();
		waitFor(() -> list(main).getAdapter().getCount() == 1);
		View mine = row(list(main), 0);
		assertEquals("13770000102", text(mine, R.id.chatItemName));
		waitFor(() -> "你好[微笑]".equals(text(row(list(main), 0), R.id.chatItemContent)));
		// A user's own sent message leaves the unread badge hidden.
		assertEquals(View.GONE, mine.findViewById(R.id.chatItemUnread).getVisibility());

		// the other user logs in on the same IM stand-in: one unread message from the sender
		final LoginActivity login = logIn("13770000102", "secret");
		// Both conditions are needed: the login screen finishing, and the IM manager reporting the
		// second user as logged in.
		waitFor(() -> login.isFinishing() && "13770000102".equals(TIMManager.getInstance().getLoginUser()));
		ActivityController<MainActivity> other = chatTab();
		final MainActivity main2 = other.get();
		waitFor(() -> list(main2).getAdapter().getCount() == 1);
		View theirs = row(list(main2), 0);
		// Before it is opened, the receiver's row is named by the sender's identify.
		assertEquals("13770000101", text(theirs, R.id.chatItemName));
		assertEquals(View.VISIBLE, theirs.findViewById(R.id.chatItemUnread).getVisibility());
		assertEquals("1", text(theirs, R.id.chatItemUnread));

		// opening the conversation shows the message and reads it
		list(main2).performItemClick(theirs, 0, 0);
		ChatActivity chat2 = next(main2, ChatActivity.class);
		final ListView messages2 = (ListView) chat2.findViewById(R.id.chatList);
		waitFor(() -> messages2.getAdapter().getCount() == 1);
		assertEquals("13770000101", text(row(messages2, 0), R.id.chatMsgName));
		assertEquals("你好[微笑]", text(row(messages2, 0), R.id.chatMsgContent));
		// Pausing and resuming makes the tab reload its conversations, so the badge reflects the
		// message having been read.
		other.pause().resume();
		waitFor(() -> list(main2).getAdapter().getCount() == 1
				&& row(list(main2), 0).findViewById(R.id.chatItemUnread).getVisibility() == View.GONE);
		// After the reload the row shows the sender's userName instead of the identify seen
		// before.
		assertEquals(a.get("userName"), text(row(list(main2), 0), R.id.chatItemName));
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		// The other party is never created as a user; the chat opens with only its identify.
		loggedIn("13770000103");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("userNick", "13770000104");
		intent.putExtra("identify", "13770000104");
		intent.putExtra("type", TIMConversationType.C2C);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		// Whitespace only, which counts as empty.
		type(chat, R.id.chatInput, "   ");
		chat.send(null);
		// waitFor with a condition that already holds, so whatever it lets run has had its turn
		// before the absence of a message is checked.
		waitFor(() -> true);
		assertEquals(0, ((ListView) chat.findViewById(R.id.chatList)).getAdapter().getCount());
		assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "13770000104")
				.getUnreadMessageNum());
	}

	@Test
	public void theTabShowsTheNewFriendsCountAndOpensItsEntries() throws Exception {
		loggedIn("13770000201");
		// Both counts are set before the tab is built, because its view reads them when created;
		// noteCount is cleared in finally and friCount by noCounts.
		MainActivity.friCount = 2;
		MainActivity.noteCount = 3;
		MainActivity main;
		View tab;
		try {
			main = chatTab().get();
			tab = chatFragment(main).getView();
		} finally {
			MainActivity.noteCount = 0;
		}
		assertEquals(View.VISIBLE, tab.findViewById(R.id.chatFriTui).getVisibility());
		assertEquals("2", text(tab, R.id.chatFriTui));
		assertEquals("3", text(tab, R.id.chatNoteTui));

		tab.findViewById(R.id.chatNewFriLayout).performClick();
		assertEquals("true", next(main, NewFriendActivity.class).getIntent().getStringExtra("isChat"));
		// Opening the new-friends entry clears the count.
		assertEquals(0, MainActivity.friCount);
		tab.findViewById(R.id.chatAddrLayout).performClick();
		assertEquals("true", next(main, AddrActivity.class).getIntent().getStringExtra("isChat"));
		tab.findViewById(R.id.chatGroupLayout).performClick();
		next(main, GroupListActivity.class);

		// the "+" menu: create a group, add a friend
		tab.findViewById(R.id.chatAdd).performClick();
		// The shadow application returns the most recently shown popup, which is the "+" menu.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.re_chatroom).performClick();
		assertFalse(menu.isShowing());
		assertEquals("Private", next(main, CreateGroupActivity.class).getIntent().getStringExtra("type"));
		// Each menu item dismisses the menu, so it is opened again before the next item.
		tab.findViewById(R.id.chatAdd).performClick();
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.re_addfriends).performClick();
		next(main, AddFriMainActivity.class);
		tab.findViewById(R.id.chatAdd).performClick();
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.re_sao).performClick();
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		assertEquals("1", scan.getStringExtra("kind"));
	}

	@Test
	public void aGuestIsSentToLogIn() throws Exception {
		// No user is logged in, so the tab is built for a guest.
		MainActivity main = chatTab().get();
		View tab = chatFragment(main).getView();
		tab.findViewById(R.id.chatAdd).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tab.findViewById(R.id.chatNewFriLayout).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// A guest's conversation list stays empty.
		assertEquals(0, list(main).getAdapter().getCount());
	}
}
