/*
 * Shows one answered question in detail: the vote figures and question text passed in by the list
 * screen, the answer text and introduction from the server, an optional image and an optional mp3
 * audio clip. onCreate reads the extras, finishes if there is no sayId, and requests the detail.
 * handleJsonData fills the text views through setData and then starts a PicMappingRequest whose
 * listener shows the image and the audio button. Tapping the audio button stops playback or starts
 * playing path on a worker thread, and onDestroy releases the player and recycles the image.
 */
package com.dorrarex.ui.say;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrarex.R;
import com.dorrarex.bean.Say;
import com.dorrarex.bean.SayJson;
import com.dorrarex.ui.BaseFootActivity;
import com.dorrarex.utils.PercentageComputer;
import com.calrator.wader.struct.diyclasses.FusionCode;
import com.calrator.wader.struct.diyclasses.RequestParams;
import com.calrator.wader.struct.threadpool.request.PicMappingRequest;
import com.calrator.wader.struct.threadpool.request.Request;
import com.calrator.wader.struct.utils.ToastUtils;

/**
 *  问答详情页面
 */
public class SayDetailsActivity extends BaseFootActivity {

    private static final String TAG = "SayDetailsActivity";
    private TextView questionContent = null;            //获取问题标题
    private TextView sayIntro = null;                   //专家题回答
    private TextView sayContent = null;                 //专家回答详情
    private TextView specialistIntroduction = null;     //专家介绍文本
    private ImageView imageView = null;    //图片显示
    private TextView amount = null;
    private TextView supportPrc;
    private TextView opposePrc;

    /**
     * Filled from the intent extras in onCreate. The three counts are strings: two go to
     * PercentageComputer and one is shown as the total votes.
     */
    private String questionText = "";      //问题
    private String sayId;                  //请求ID
    private String supportCount;
    private String opposeCount;
    private String amountCount;
    /**
     * Audio address taken from the Say in showPicListener. play reads it, and the button that
     * starts play is made visible only after it is set.
     */
    private String path;
    private MediaPlayer mp;
    private PicMappingRequest mappingRequest;
    private ImageButton audioBtn;                                //音频按钮
    private SayJson sayJson;
    private Request request;
    private SpannableString responseIntro;
    private Say say;
    String pathEnd;

    /**
     * Handed to PicMappingRequest as its handler, but ignores every message.
     */
    private Handler getPicHandler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };
    /**
     * 显示图片
     */
    private Handler showPicListener = new Handler() {
        public void handleMessage(Message msg) {
            // what 1000 shows the loaded bitmap, or hides the image view when there is none. It
            // then shows the audio button when the audio path ends in the extension mp3.
            if (msg.what == 1000) {
                if (say.getImageBitMaP() != null)
                    imageView.setImageBitmap(say.getImageBitMaP());
                else
                    imageView.setVisibility(View.GONE);//如果没有图片，隐藏起来
                if (say.getAudio() != null) {


                    path = say.getAudio();


                    // Takes the text after the last dot: "a/b/clip.mp3" gives "mp3". The
                    // comparison is case-sensitive, so "MP3" does not show the button.
                    pathEnd = path.substring(path.lastIndexOf(".") + 1);

                    if (pathEnd.equals("mp3")) {

                        audioBtn.setVisibility(View.VISIBLE);

                    }
                }
            }
        }
    };
    private Handler networkHandler = new Handler() {
        // Receives NETWORK_ERROR from the play runnable's worker thread and shows the toast on
        // this handler's thread.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FusionCode.NETWORK_ERROR)
                ToastUtils.showToastShort(SayDetailsActivity.this, R.string.set_net_connect);
        }
    };
    /**
     * JSON解析
     */
    @Override
    protected void handleJsonData(Object object) {
        super.handleJsonData(object);
        // A reply without data is reported the same way as a missing reply. say is stored before
        // the image mapping starts, because showPicListener reads it.
        if (object != null) {
            sayJson = (SayJson) object;
            if (sayJson.getData() != null) {
                say = sayJson.getData();
                setData(say);

                mappingRequest = new PicMappingRequest();
                mappingRequest.setHandler(getPicHandler);
                mappingRequest.setListener(showPicListener);
                mappingRequest.mappingPic(say);
            } else {
                ToastUtils.showToastShort(SayDetailsActivity.this, R.string.net_error);
            }

        } else {
            ToastUtils.showToastShort(SayDetailsActivity.this, R.string.net_error);
        }
    }

    /**
     * Asks for the detail of sayId, parsed as SayJson, with the loading bar shown.
     */
    private void getData(String sayId) {
        this.showLoadingBar();
        RequestParams params = new RequestParams();
        params.add("id", sayId);
        request = new Request("http://api.example/hslj/query/valid", handler);
        request.setParams(params);
        request.setBean(SayJson.class);
        request.sendRequest(SayDetailsActivity.this);
    }

    /**
     * Turns the two counts into percentage strings, index 0 for support and 1 for oppose. It sets
     * the answer intro with its first four characters, the "专家说:" prefix, in black. A null mavin
     * shows the placeholder string.
     */
    private void setData(Say say) {

        String percentage[] = PercentageComputer.computePercentage(supportCount, opposeCount);
        supportPrc.setText(percentage[0]);
        opposePrc.setText(percentage[1]);
        amount.setText("总票数: " + amountCount);
        questionContent.setText(questionText);
        responseIntro = new SpannableString("专家说: " + say.getIntro());
        responseIntro.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sayIntro.setText(responseIntro);
        sayContent.setText(say.getText());
        if (say.getMavin() == null) {
            specialistIntroduction.setText(R.string.say_details_specialist_intro_null);
        } else {
            specialistIntroduction.setText(say.getMavin());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentViewRes(R.layout.say_details_layout);  //加载布局
        this.setSelectedTabPosition(3);
        // Created before the button listener is set, so a tap finds a player.
        mp = new MediaPlayer();

        // audioBtn must already be found. A tap stops playback if playing; otherwise it prepares
        // and starts on a worker thread, since prepare() blocks while loading the source.
        audioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp.isPlaying()) {
                    mp.stop();
                } else {
                    Thread play = new Thread(SayDetailsActivity.this.play);
                    play.start();
                }

            }
        });

        // A missing sayId closes the screen before any request is sent.
        Intent intent = getIntent();
        if (intent != null) {
            sayId = intent.getStringExtra("sayId");
            questionText = intent.getStringExtra("questionText");
            supportCount = intent.getStringExtra("supportPercent");
            opposeCount = intent.getStringExtra("opposePercent");
            amountCount = intent.getStringExtra("sumNum");
            Log.d(TAG, "sayId： " + sayId);
            Log.d(TAG, "questionText： " + questionText);
            if (sayId == null) {
                this.finish();  //关闭回答详情界面
                return;
            }
        }
        this.getData(sayId); //进入网络请求

    }

    private Runnable play = new Runnable() {

        // One play at a time: a second tap while the first is still preparing waits for it.
        @Override
        public synchronized void run() {
            try {
                if (mp != null) {
                    // reset() returns the player to idle, so setDataSource is accepted after an
                    // earlier stop or play. Any failure is reported as NETWORK_ERROR.
                    mp.reset();
                    mp.setDataSource(path);
                    mp.prepare();
                    mp.start();
                }

            } catch (Exception e) {
                // Sent through networkHandler so the toast is shown from that handler's thread
                // rather than this worker thread.
                networkHandler.sendEmptyMessage(FusionCode.NETWORK_ERROR);

            }

        }

    };

    @Override
    protected void onDestroy() {
        // Stops and releases the player, then recycles the detail image if a Say was loaded.
        super.onDestroy();
        if (mp != null) {
            mp.stop();
            mp.release();
        }
        if (say != null) {
            Bitmap temp = say.getImageBitMaP();
            if (temp != null)
                temp.recycle();
        }
    }

    @Override
    protected void initTitleViews() {
        super.initTitleViews();
        textTitle.setText(R.string.title_text_say_details);
    }

    @Override
    protected void initContentViews() {
        super.initContentViews();
        supportPrc = (TextView) findViewById(R.id.say_details_support_text);
        opposePrc = (TextView) findViewById(R.id.say_details_oppose_text);
        amount = (TextView) findViewById(R.id.say_details_amount_text);
        questionContent = (TextView) findViewById(R.id.say_details_question_title);
        sayIntro = (TextView) findViewById(R.id.say_details_response_title);
        sayContent = (TextView) findViewById(R.id.say_details_buttom_text);
        specialistIntroduction = (TextView) findViewById(R.id.say_details_specialist_introduction_title);
        imageView = (ImageView) findViewById(R.id.say_details_img);
        audioBtn = (ImageButton) findViewById(R.id.say_details_audio_btn);
    }

    @Override
    protected void doLeftButtonAction() {
        // The title's left button closes the screen.
        super.doLeftButtonAction();

        finish();
    }
}
