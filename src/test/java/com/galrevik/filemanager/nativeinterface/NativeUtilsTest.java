package com.galrevik.filemanager.nativeinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrevik.filemanager.common.CharsetUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void chmodThenFileStatReadsTheModeAndOwner() throws IOException {
        File file = tmp.newFile("perm.txt");
        assertEquals(0, FileMode.chmod(file.getPath(), FileMode.S_IRWXU | FileMode.S_IRGRP | FileMode.S_IROTH));

        FileStatData stat = NativeUtils.fileStat(file.getPath());
        assertEquals("rwx r-- r--", FileStatData.getPermissionDesc(stat.mMode));
        assertEquals(System.getProperty("user.name"), stat.mUserName);
        assertNotNull(stat.mGroupName);
        assertEquals(stat.mUserId, NativeUtils.getUserData(stat.mUserId).mUid);
    }

    @Test
    public void fileStatOfAMissingFileIsNull() {
        assertNull(NativeUtils.fileStat(new File(tmp.getRoot(), "missing").getPath()));
    }

    @Test
    public void mountsHoldTheRootAndItsFlags() {
        assertTrue(NativeUtils.listMounts().contains("/"));
        assertEquals("/", NativeUtils.fileSystemStat("/").mMountDir);
    }

    @Test
    public void charsetOfUtf8AndGbkText() {
        String text = "文件管理器可以浏览文件夹，复制、移动和删除文件，还可以压缩和解压缩文件。";
        assertEquals(text, CharsetUtil.getStringWithAutoDecision(text.getBytes(StandardCharsets.UTF_8)));
        assertEquals(text, CharsetUtil.getStringWithAutoDecision(text.getBytes(Charset.forName("GBK"))));
    }

    @Test
    public void id3v2TitleOfAnMp3() throws IOException {
        File mp3 = tmp.newFile("song.mp3");
        byte[] title = "\u0000Morning".getBytes(StandardCharsets.ISO_8859_1);
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            out.write(new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) (10 + title.length)});
            out.write(new byte[] {'T', 'I', 'T', '2', 0, 0, 0, (byte) title.length, 0, 0});
            out.write(title);
            out.write(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64});
        }
        int picker = ID3Utils.getId3Picker(mp3.getPath());
        Map<String, byte[]> tags = ID3Utils.getId3v2Tags(picker);
        ID3Utils.releaseId3Picker(picker);
        assertEquals("Morning", new String(tags.get("TIT2"), 1, title.length - 1, StandardCharsets.ISO_8859_1));
    }
}
