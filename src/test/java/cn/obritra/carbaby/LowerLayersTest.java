package cn.obritra.carbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.obritra.carbaby.adapter.ConstantFridAdapter;
import cn.obritra.carbaby.adapter.SortAdapter;
import cn.obritra.carbaby.dialog.AddMarkDialog;
import cn.obritra.carbaby.dialog.CarShenDialog;
import cn.obritra.carbaby.dialog.CustomeDialog;
import cn.obritra.carbaby.dialog.DateSelectDialog;
import cn.obritra.carbaby.dialog.PhotoDialog;
import cn.obritra.carbaby.model.CarEntity;
import cn.obritra.carbaby.model.FriendDB;
import cn.obritra.carbaby.model.TeamDB;
import cn.obritra.carbaby.utils.MyApplication;
import cn.obritra.carbaby.utils.TeamUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.sortlistview.CarComparator;
import cn.obritra.carbaby.view.sortlistview.FriendComparator;
import cn.obritra.carbaby.view.sortlistview.SideBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 下层规则：手机号和密码检查、车队缓存、按字母排序和侧边字母条、对话框的回复 */
@RunWith(RobolectricTestRunner.class)
public class LowerLayersTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    @Test
    public void phoneAndPasswordChecks() {
        assertTrue(ToosUtils.MatchPhone("13800138000"));
        assertTrue(ToosUtils.MatchPhone("19912345678"));
        for (String bad : new String[] { null, "", "1380013800", "138001380000", "12800138000", "23800138000", "1380013800a" })
            assertFalse(bad, ToosUtils.MatchPhone(bad));
        assertTrue(ToosUtils.checkPwd("123456"));
        assertFalse(ToosUtils.checkPwd("12345"));
        assertFalse(ToosUtils.checkPwd(null));
    }

    private static TeamDB team(String id, String name) {
        return new TeamDB(id, null, name, "0", "1", "北京市", "北京市", "东城区");
    }

    @Test
    public void teamCache() {
        MyApplication app = MyApplication.getInstance();
        TeamUtils teams = new TeamUtils(app);
        teams.saveTeam(team("t1", "一队"));
        teams.saveTeam(team("t2", "二队"));
        TeamDB t1 = teams.findTeamById("t1");
        assertEquals("一队", t1.name);
        t1.name = "一队改";
        teams.updateTeam(t1);
        assertEquals("一队改", teams.findTeamById("t1").name);
        assertEquals("二队", teams.findTeamById("t2").name);
        teams.delTeamdById("t1");
        assertNull(teams.findTeamById("t1"));
        assertEquals(1, teams.getTeamsFromDB().size());

        teams.delAllTeams();
        teams.saveAllTeams(Arrays.asList(team("t3", "三队"), team("t4", "四队")));
        app.setTeams();
        List<String> names = new ArrayList<>();
        for (TeamDB t : app.getTeamDBs()) names.add(t.teamId + t.name);
        assertEquals(Arrays.asList("t3三队", "t4四队"), names);
    }

    private static CarEntity car(String name, String code) {
        CarEntity c = new CarEntity();
        c.name = name;
        c.code = code;
        return c;
    }

    private static FriendDB friend(String nickname, String remark, String code) {
        return new FriendDB("1", "im1", nickname, 0, null, null, remark, code);
    }

    @Test
    public void letterSortingAndSideBar() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<CarEntity> cars = new ArrayList<>(Arrays.asList(car("奔驰", "b"), car("其它", null), car("奥迪", "a"),
                car("宝马", "B"), car("3系", "3"), car("阿尔法", "A")));
        cars.sort(new CarComparator());
        List<String> names = new ArrayList<>();
        for (CarEntity c : cars) names.add(c.name);
        assertEquals(Arrays.asList("阿尔法", "奥迪", "宝马", "奔驰"), names.subList(0, 4));
        SortAdapter sort = new SortAdapter(a, cars);
        assertEquals(0, sort.getPositionForSection('A'));
        assertEquals(2, sort.getPositionForSection('B'));
        assertEquals(4, sort.getPositionForSection('#'));
        assertEquals(-1, sort.getPositionForSection('C'));

        // 有备注按备注排：老大（刘备）在李白前
        List<FriendDB> friends = new ArrayList<>(Arrays.asList(friend("张三", null, "Z"), friend("无名", null, ""),
                friend("李白", "", "L"), friend("刘备", "老大", "L")));
        friends.sort(new FriendComparator());
        names.clear();
        for (FriendDB f : friends) names.add(f.nickname);
        assertEquals(Arrays.asList("刘备", "李白", "张三", "无名"), names);
        ConstantFridAdapter fa = new ConstantFridAdapter(a, friends);
        assertEquals(2, fa.getPositionForSection('Z'));
        assertEquals(3, fa.getPositionForSection('#'));

        // 27 个字母（A-Z、#）各占 10 像素
        SideBar bar = new SideBar(a);
        TextView shown = new TextView(a);
        bar.setTextView(shown);
        List<String> touched = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(touched::add);
        bar.layout(0, 0, 30, 270);
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15, 5, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 15, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 265, 0));
        assertEquals(Arrays.asList("A", "B", "#"), touched);
        assertEquals("#", shown.getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 15, 265, 0));
        assertEquals(View.INVISIBLE, shown.getVisibility());
    }

    @Test
    public void dialogReplies() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> got = new ArrayList<>();
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                got.add(m.what + " " + m.obj + " " + m.arg1 + " " + m.arg2);
            }
        };
        Dialog d = new CustomeDialog(a, h, "确定删除？", 3, 7);
        d.findViewById(R.id.custome_dialog_ok).performClick();
        assertFalse(d.isShowing());
        new CustomeDialog(a, h, "确定删除？", 4, 8).findViewById(R.id.custome_dialog_cancel).performClick();
        new PhotoDialog(a, h).findViewById(R.id.photo_dialog_camera).performClick();
        new PhotoDialog(a, h).findViewById(R.id.photo_dialog_album).performClick();
        new DateSelectDialog(a, h, "2001-02-31").findViewById(R.id.date_dialog_ok).performClick();
        ((GridView) new CarShenDialog(a, h).findViewById(R.id.carshen_dialog_grid)).performItemClick(null, 0, 0);
        Dialog mark = new AddMarkDialog(a, h);
        mark.findViewById(R.id.addmark_dialog_ok).performClick();
        assertEquals("请输入备注", ShadowToast.getTextOfLatestToast());
        assertTrue(mark.isShowing());
        ((TextView) mark.findViewById(R.id.addmark_dialog_name)).setText(" 老王 ");
        mark.findViewById(R.id.addmark_dialog_ok).performClick();
        TestApp.waitFor(() -> got.size() >= 6);
        assertEquals(Arrays.asList("40 null 3 7", "81 null 0 0", "82 null 0 0", "51 2001-02-28 0 0", "17 京 0 0",
                "104 老王 0 0"), got);
    }
}
