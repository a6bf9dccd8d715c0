/*
 * Tests group chats end to end: screens create groups, chat in them, list them and edit their
 * profile, while the backend's "chatGroups" and "chatGroupMembers" tables and TIMGroupManager are
 * checked directly. The picker helpers work as a set: chooseLoaded builds the ChooseFriendActivity
 * that the previous screen started and waits for its adapter, tick and ticked act on a row by
 * position, confirm presses the title's button, and answer replays the picker's result into its
 * starter. Friend rows and raw form posts come from ChatFriendTest.
 */
package com.talrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.jiuchacha.jcc.R;
import com.talrero.activity.MainActivity;
import com.talrero.chat.ChatActivity;
import com.talrero.chat.ChooseFriendActivity;
import com.talrero.chat.CreateGroupActivity;
import com.talrero.chat.EditActivity;
import com.talrero.chat.GroupInfo;
import com.talrero.chat.GroupListActivity;
import com.talrero.chat.GroupProfileActivity;
import com.talrero.chat.LineControllerView;
import com.talrero.chat.TemplateTitle;
import com.talrero.utils.RequestPath;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Groups: create one with friends, chat in it, my groups, the group's profile (edit, notify, invite, quit). */
public class ChatGroupTest extends AppTest {

	/**
	 * Scans the membership table for a row matching both the group id and the user id. userId must
	 * be non-null, and both values must have the same types as the stored ones, because equals is
	 * used.
	 */
	static boolean member(String groupId, Object userId) {
		for (Map<String, Object> row : backend.store.table("chatGroupMembers")) {
			if (groupId.equals(row.get("hxGroupId")) && userId.equals(row.get("userId"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * next asserts that the picker was the activity started. The wait is only for an adapter to
	 * exist, not for any particular row count.
	 */
	static ChooseFriendActivity chooseLoaded(Activity from) throws Exception {
		final ChooseFriendActivity choose = next(from, ChooseFriendActivity.class);
		final ListView list = (ListView) choose.findViewById(R.id.groupList);
		waitFor(() -> list.getAdapter() != null);
		return choose;
	}

	/**
	 * Passes the position as both the position and the id of the click.
	 */
	static void tick(ChooseFriendActivity choose, int position) {
		ListView list = (ListView) choose.findViewById(R.id.groupList);
		list.performItemClick(ChatTest.row(list, position), position, position);
	}

	static boolean ticked(ChooseFriendActivity choose, int position) {
		ListView list = (ListView) choose.findViewById(R.id.groupList);
		return ((CheckBox) ChatTest.row(list, position).findViewById(R.id.chatFriendSelect)).isChecked();
	}

	/**
	 * Takes child 2 of the TemplateTitle as its confirm button, so a change in the title's child
	 * order breaks every confirm.
	 */
	static void confirm(ChooseFriendActivity choose) {
		((TemplateTitle) choose.findViewById(R.id.chooseTitle)).getChildAt(2).performClick();
	}

	/** Hands the picker's answer back to the screen that started it. */
	static void answer(Activity from, ChooseFriendActivity choose) {
		// Passes the picker's own launch intent as the request intent. Robolectric uses it to find
		// the request code the starter used, so the starter's result handler sees the right code.
		shadowOf(from).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(),
				shadowOf(choose).getResultIntent());
	}

	@Test
	public void aGroupIsCreatedWithFriendsChattedInAndListed() throws Exception {
		// c is a friend who is never picked, so it must end up outside the group.
		Map<String, Object> b = user("13770000402", "13770000402", "secret", "");
		Map<String, Object> c = user("13770000403", "13770000403", "secret", "");
		Map<String, Object> me = loggedIn("13770000401");
		ChatFriendTest.friends(me, b, "");
		ChatFriendTest.friends(me, c, "");
		MainActivity main = ChatTest.chatTab().get();
		View tab = ChatTest.chatFragment(main).getView();
		tab.findViewById(R.id.chatAdd).performClick();
		shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.re_chatroom)
				.performClick();
		CreateGroupActivity create = next(main, CreateGroupActivity.class);

		// The name is checked before the selection: first an empty name, then an empty pick, each
		// with its own toast.
		create.create(null);
		assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
		type(create, R.id.createGroupName, "酒友群");
		create.create(null);
		assertEquals("至少选择一个联系人", ShadowToast.getTextOfLatestToast());

		create.chooseFriends(null);
		ChooseFriendActivity choose = chooseLoaded(create);
		assertEquals(2, ((ListView) choose.findViewById(R.id.groupList)).getAdapter().getCount());
		// nothing ticked: the picker says so and stays open
		ShadowToast.reset();
		confirm(choose);
		assertEquals("至少选择一个联系人", ShadowToast.getTextOfLatestToast());
		assertFalse(choose.isFinishing());
		tick(choose, 0);
		assertTrue(ticked(choose, 0));
		confirm(choose);
		assertTrue(choose.isFinishing());
		answer(create, choose);
		assertEquals("已选择1位好友", ChatTest.text(create, R.id.createGroupChosen));

		// Once the group is created, the screen finishes and starts ChatActivity with the Group
		// type. Its "identify" extra is the id that the backend's group row is stored under.
		create.create(null);
		waitFor(() -> create.isFinishing());
		Intent chatIntent = shadowOf(create).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
		assertEquals(TIMConversationType.Group, chatIntent.getSerializableExtra("type"));
		final String groupId = chatIntent.getStringExtra("identify");
		Map<String, Object> group = backend.store.find("chatGroups", "hxGroupId", groupId);
		assertEquals("酒友群", group.get("groupName"));
		assertEquals(me.get("userId"), group.get("userId"));
		assertTrue(member(groupId, me.get("userId")) && member(groupId, b.get("userId")));
		assertFalse(member(groupId, c.get("userId")));

		// the group chat
		final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
		assertEquals("酒友群", ChatTest.text(chat, R.id.chatTitle));
		type(chat, R.id.chatInput, "大家好");
		chat.send(null);
		final ListView messages = (ListView) chat.findViewById(R.id.chatList);
		waitFor(() -> messages.getAdapter().getCount() == 1);

		// my groups
		tab.findViewById(R.id.chatGroupLayout).performClick();
		GroupListActivity groups = next(main, GroupListActivity.class);
		final ListView groupList = (ListView) groups.findViewById(R.id.groupListView);
		waitFor(() -> groupList.getAdapter().getCount() == 1);
		groupList.performItemClick(ChatTest.row(groupList, 0), 0, 0);
		assertEquals(groupId, next(groups, ChatActivity.class).getIntent().getStringExtra("identify"));

		// the invited friend sees the group's conversation with one unread message
		final com.talrero.user.LoginActivity login = logIn("13770000402", "secret");
		waitFor(() -> login.isFinishing());
		final MainActivity main2 = ChatTest.chatTab().get();
		waitFor(() -> ChatTest.list(main2).getAdapter().getCount() == 1
				&& "酒友群".equals(ChatTest.text(ChatTest.row(ChatTest.list(main2), 0), R.id.chatItemName)));
		assertEquals("1", ChatTest.text(ChatTest.row(ChatTest.list(main2), 0), R.id.chatItemUnread));
	}

	@Test
	public void theGroupProfileEditsAtOnceInvitesOnlyTheNewPickAndQuits() throws Exception {
		// a friend whose user name has capitals: the profile's member list is lower-cased
		Map<String, Object> b = user("Bee13770000412", "13770000412", "secret", "");
		Map<String, Object> c = user("13770000413", "13770000413", "secret", "");
		Map<String, Object> d = user("13770000414", "13770000414", "secret", "");
		Map<String, Object> me = loggedIn("13770000411");
		// The chat tab is set up before the friend rows exist.
		ChatTest.chatTab();
		ChatFriendTest.friends(me, b, "");
		ChatFriendTest.friends(me, c, "");
		ChatFriendTest.friends(me, d, "");
		// a group of me and b, made as CreateGroupActivity makes it
		final String[] id = new String[1];
		// Creates the group with the lower-cased identifier of b. If the call fails, onError does
		// nothing and the wait below times out.
		TIMGroupManager.getInstance().createGroup("Private", Arrays.asList("bee13770000412"), "品酒会",
				new TIMValueCallBack<String>() {
					public void onError(int code, String desc) {
					}

					public void onSuccess(String groupId) {
						id[0] = groupId;
					}
				});
		waitFor(() -> id[0] != null);
		final String groupId = id[0];
		// Registers the group with the backend, as CreateGroupActivity would after creating it.
		assertEquals("true", ChatFriendTest.post(RequestPath.createGroupPath, "userId", (String) me.get("userId"),
				"hxGroupId", groupId, "groupName", "品酒会", "userIds", (String) b.get("userId")).getString("success"));

		// the group chat's profile button
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("userNick", "品酒会");
		intent.putExtra("identify", groupId);
		intent.putExtra("type", TIMConversationType.Group);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		// GroupInfo has to know the group before the profile opens.
		waitFor(() -> GroupInfo.getInstance().isInGroup(groupId));
		chat.openProfile(null);
		final GroupProfileActivity profile = next(chat, GroupProfileActivity.class);
		final LineControllerView name = (LineControllerView) profile.findViewById(R.id.nameText);
		final GridView grid = (GridView) profile.findViewById(R.id.gridview);
		waitFor(() -> "品酒会".equals(name.getContent()) && grid.getAdapter() != null);
		// Three items: the two members, plus the invite tile at index 2 that is clicked below.
		assertEquals(3, grid.getAdapter().getCount());

		// one tap opens the editor
		name.performClick();
		EditActivity edit = next(profile, EditActivity.class);
		assertEquals("品酒会", ChatTest.text(edit, R.id.editContent));
		type(edit, R.id.editContent, "周末品酒会");
		edit.save(null);
		// The editor's result has to be replayed into the profile, since nothing delivers it here.
		shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> "周末品酒会".equals(name.getContent()));
		profile.findViewById(R.id.groupIntro).performClick();
		edit = next(profile, EditActivity.class);
		type(edit, R.id.editContent, "每周六");
		edit.save(null);
		shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())
				&& "每周六".equals(((LineControllerView) profile.findViewById(R.id.groupIntro)).getContent()));
		final List<TIMGroupDetailInfo> details = new ArrayList<TIMGroupDetailInfo>();
		// Reads the group back from TIMGroupManager to confirm that both edits reached it and not
		// only the screen.
		TIMGroupManager.getInstance().getGroupDetailInfo(Arrays.asList(groupId),
				new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
					public void onError(int code, String desc) {
					}

					public void onSuccess(List<TIMGroupDetailInfo> list) {
						details.addAll(list);
					}
				});
		waitFor(() -> details.size() == 1);
		assertEquals("周末品酒会", details.get(0).getGroupName());
		assertEquals("每周六", details.get(0).getGroupIntroduction());

		// the notify option
		profile.findViewById(R.id.addOpt).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		int quiet = -1;
		// Finds the item by its text so that the order of the options doesn't matter. If the text
		// is missing, quiet stays -1 and clickOnItem fails.
		for (int i = 0; i < picker.getListView().getAdapter().getCount(); i++) {
			if ("不接收消息".equals(picker.getListView().getAdapter().getItem(i))) {
				quiet = i;
			}
		}
		shadowOf(picker).clickOnItem(quiet);
		final LineControllerView opt = (LineControllerView) profile.findViewById(R.id.addOpt);
		waitFor(() -> "不接收消息".equals(opt.getContent()));

		// invite: the members are ticked and locked, c is picked
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.iv_avatar).performClick();
		ChooseFriendActivity choose = chooseLoaded(profile);
		assertEquals(Arrays.asList("13770000411", "bee13770000412"),
				choose.getIntent().getStringArrayListExtra("users"));
		// A current member starts ticked and stays ticked after a click. Position 1 is c.
		assertTrue(ticked(choose, 0));
		tick(choose, 0);
		assertTrue(ticked(choose, 0));
		tick(choose, 1);
		confirm(choose);
		answer(profile, choose);
		// Four items: three members plus the invite tile.
		waitFor(() -> member(groupId, c.get("userId")) && grid.getAdapter().getCount() == 4);
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());

		// c leaves; the next invite (d) sends only d
		assertEquals("true", ChatFriendTest.post(RequestPath.unjoinMemberPath, "userId", (String) c.get("userId"),
				"hxGroupId", groupId).getString("success"));
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.iv_avatar).performClick();
		choose = chooseLoaded(profile);
		// Position 2 is d. The wait and the check that c is absent show that only d was sent.
		tick(choose, 2);
		confirm(choose);
		answer(profile, choose);
		waitFor(() -> member(groupId, d.get("userId")) && grid.getAdapter().getCount() == 4);
		assertFalse(member(groupId, c.get("userId")));

		// quit
		profile.findViewById(R.id.btnDel).performClick();
		waitFor(() -> profile.isFinishing());
		assertEquals("退出群成功", ShadowToast.getTextOfLatestToast());
		assertFalse(member(groupId, me.get("userId")));
		// GroupInfo is refreshed so its cached membership drops the group.
		GroupInfo.getInstance().refresh(null);
		waitFor(() -> !GroupInfo.getInstance().isInGroup(groupId));
	}

	@Test
	public void brokenGroupRequestsAreRefused() throws Exception {
		// Only raw posts follow, so the user never logs in.
		Map<String, Object> me = user("13770000421", "13770000421", "secret", "");
		String myId = (String) me.get("userId");
		// This sequence is refused: an empty name, then an unknown member id. An empty member list
		// succeeds, but reusing the same group id is then refused.
		assertEquals("false", ChatFriendTest.post(RequestPath.createGroupPath, "userId", myId, "hxGroupId", "g1377a",
				"groupName", "", "userIds", "").getString("success"));
		assertEquals("false", ChatFriendTest.post(RequestPath.createGroupPath, "userId", myId, "hxGroupId", "g1377a",
				"groupName", "群", "userIds", "999999").getString("success"));
		assertEquals("true", ChatFriendTest.post(RequestPath.createGroupPath, "userId", myId, "hxGroupId", "g1377a",
				"groupName", "群", "userIds", "").getString("success"));
		assertEquals("false", ChatFriendTest.post(RequestPath.createGroupPath, "userId", myId, "hxGroupId", "g1377a",
				"groupName", "群", "userIds", "").getString("success"));
		// Joining is refused for an unknown group and for an empty id list. Showing the group
		// image is refused for an empty group id.
		assertEquals("false", ChatFriendTest.post(RequestPath.joinMemberPath, "hxGroupId", "g1377none", "userIds",
				myId).getString("success"));
		assertEquals("false", ChatFriendTest.post(RequestPath.joinMemberPath, "hxGroupId", "g1377a", "userIds", "")
				.getString("success"));
		assertEquals("false", ChatFriendTest.post(RequestPath.showGroupImagePath, "userId", myId, "hxGroupId", "")
				.getString("success"));
		// The creator may leave once; a second leave is refused.
		assertEquals("true", ChatFriendTest.post(RequestPath.unjoinMemberPath, "userId", myId, "hxGroupId", "g1377a")
				.getString("success"));
		assertEquals("false", ChatFriendTest.post(RequestPath.unjoinMemberPath, "userId", myId, "hxGroupId", "g1377a")
				.getString("success"));
		// After the creator leaves, no membership rows are left, but the group row itself stays.
		assertNull(backend.store.find("chatGroupMembers", "hxGroupId", "g1377a"));
		assertNotNull(backend.store.find("chatGroups", "hxGroupId", "g1377a"));
	}
}
