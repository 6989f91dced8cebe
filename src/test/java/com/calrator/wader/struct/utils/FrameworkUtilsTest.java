/*
 * Checks the framework's URL helpers, request parameters and picture dispatcher on edge inputs.
 * These are URLs with no path, empty or "="-bearing values, file parameters copied between sets,
 * and beans with a null list or a primitive field. The last test checks that an image the stub
 * host can't serve leaves no bitmap and no cache file. The two dispatcher tests put a
 * PicMappingTask in the running state before dispatching.
 */
package com.calrator.wader.struct.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.calrator.wader.struct.bean.BaseBean;
import com.calrator.wader.struct.diyclasses.RequestParams;
import com.calrator.wader.struct.threadpool.TaskObject;
import com.calrator.wader.struct.threadpool.task.PicMappingTask;
import com.dorrarex.Host;
import com.dorrarex.bean.ImageBean;
import com.dorrarex.bean.QuestionList;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The framework's URL, parameter and picture-mapping rules that the requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkUtilsTest {

    /**
     * A bean with a private primitive int and no pictures, passed to the dispatcher to check that
     * such a field doesn't stop the mapping.
     */
    public static class Counter extends BaseBean {
        private int count;

        @Override
        public boolean hasPic() {
            return false;
        }
    }

    @Test
    public void urlsWithoutAPathAndEmptyOrEqualsValuesAreRead() {
        // The query after "?" is dropped even when the URL has no path before it.
        assertEquals("http://mapi.example", UrlUtil.formatRequestURL("http://mapi.example?page=1"));
        // An empty value yields "" rather than null.
        assertEquals("", UrlUtil.getParameter("name=&page=1", "name"));
        // Only the first "=" of a pair splits name from value, so "text=a=b" gives "a=b".
        assertEquals("a=b", UrlUtil.getParameter("page=1&text=a=b", "text"));
    }

    @Test
    public void aFileParameterKeepsItsPathWhenCopied() {
        RequestParams picture = new RequestParams();
        // Adds a file parameter with its name, file name, content type and local path. The copy
        // below must keep that path.
        picture.add("img", "android.gif", "application/octet-stream", "/sdcard/DorraRexLunJian/askImg/a.jpg");
        RequestParams all = new RequestParams();
        all.addAll(picture);
        assertEquals("/sdcard/DorraRexLunJian/askImg/a.jpg", all.getParam("img").getFilePath());
    }

    @Test
    public void beansWithAnUnsetListOrAPrimitiveFieldAreStillMapped() {
        PicMappingTask task = new PicMappingTask();
        task.setTaskState(TaskObject.TASK_STATE_RUNNING);
        QuestionList page = new QuestionList();
        page.setData(null);
        // The dispatcher must hand back the same bean object, not a copy, when its list is null.
        assertSame(page, new PicTransmissionDispatcher().dispatches(task, page, null));
        Counter counter = new Counter();
        assertSame(counter, new PicTransmissionDispatcher().dispatches(task, counter, null));
    }

    @Test
    public void aPictureThatCannotBeFetchedLeavesNoCacheFileBehind() throws Exception {
        Host.prepare();
        PicMappingTask task = new PicMappingTask();
        task.setTaskState(TaskObject.TASK_STATE_RUNNING);
        ImageBean missing = new ImageBean();
        // A picture URL that the stub host is expected not to serve.
        missing.setImg("http://app.example/pics/none_l.png");
        new PicTransmissionDispatcher().dispatches(task, missing, null);
        assertNull(missing.getImgBitMaP());
        // The cache path the bean gives for its "img" field must not exist after the failed fetch.
        assertFalse(new File(missing.getPicCachePath("img")).exists());
    }
}
