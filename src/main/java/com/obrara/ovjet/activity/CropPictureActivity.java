/*
 * Lets the user pick an image from the album (through the embedded TreeView browser or the system
 * chooser) or take one with the camera. It shows a downscaled copy in a square zoom-and-crop view,
 * then writes the cropped bitmap as a JPEG temp file. That file's path goes either to
 * ImageFilterActivity or straight back to the caller as the result. onCreate launches the picker
 * after a short delay, and onActivityResult routes by request code: album and camera results load
 * the image, while a filter result is forwarded to the caller. Cancelling or failing at any step
 * finishes the activity instead of reopening the picker.
 */
package com.obrara.ovjet.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.ovjet.R;
import com.obrara.ovjet.log.SmartLog;
import com.obrara.ovjet.preference.SharedPreferenceManager;
import com.obrara.ovjet.toast.ToastManager;
import com.obrara.ovjet.util.FileUtils;
import com.obrara.ovjet.util.bitmap.BitmapUtils;
import com.obrara.ovjet.widget.HeaderView;
import com.obrara.ovjet.widget.ZoomAndCropImageView;
import com.drarenor.mediatree.TreeView;

import java.io.File;
import java.io.FileOutputStream;

public class CropPictureActivity extends BaseActivity {

    /**
     * Log tag passed to SmartLog.
     */
    private final String TAG = CropPictureActivity.class.getSimpleName();

    /** Activity RequestCodes */
    private static final int ACTIVITY_ALBUM = 1;
    /**
     * onActivityResult tells the three child screens apart by these codes, so they must stay
     * distinct.
     */
    private static final int ACTIVITY_FILTER = 2;
    private static final int ACTIVITY_CAMERA = 3;

    /** Extra key names */
    public static final String EXTRA_FROM = "ExtraFrom";
    /**
     * Carries the cropped temp file path to ImageFilterActivity.
     */
    public static final String EXTRA_IMAGE_FILE = "ExtraFile";

    /** Input Values */
    public static final int FROM_ALBUM = 1;
    /**
     * FROM_ALBUM is also the default when EXTRA_FROM is missing; any other value takes the camera
     * branch in onCreate.
     */
    public static final int FROM_CAMERA = 2;

    private ZoomAndCropImageView mCropImageView;
    private RelativeLayout mImageViewLayout;

    private ImageView mBtnRotation;
    private ImageView mBtnLean;
    private HeaderView mHeaderView;

    private int mFrom;
    /**
     * Written to the saved instance state and restored in onCreate, so the camera branch of
     * onActivityResult can still read the output path after the activity is recreated.
     */
    private Uri mFileUri; // 카메라에서 직접 촬영해서 가져온 이미지는 임시파일로 저장됨.

    /**
     * While true, dispatchKeyEvent swallows Back key presses.
     */
    private boolean mIsProcessing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ImageFilterActivity, started from here, reads the filters FilterManager loads and binds.
        FilterManager.getInstance().setContext(getApplicationContext());
        setContentView(R.layout.crop_picture_layout);
        initView();
        if (savedInstanceState != null) {
            mFileUri = savedInstanceState.getParcelable("FileUri");
        }

        // Only FROM_ALBUM opens the album; every other value, including unknown ones, opens the
        // camera.
        mFrom = getIntent().getIntExtra(EXTRA_FROM, FROM_ALBUM);
        // 잠시 딜레이 후 앨범 또는 카메라 화면을 실행한다.
        mCropImageView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mFrom == FROM_ALBUM) {
                    if (SharedPreferenceManager.getInstance().useEmbeddedImageBrowser()) {
                        Intent mediaChooser = new Intent(CropPictureActivity.this, TreeView.class);
                        // Custom action string that the TreeView browser receives as the intent
                        // action.
                        mediaChooser.setAction("android.intent.action.MEDIA_PICK_SEARCH");
                        startActivityForResult(mediaChooser, ACTIVITY_ALBUM);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, getString(R.string.common_select_gallery)), ACTIVITY_ALBUM);
                    }
                } else {
                    // The camera output goes to external storage, so without mounted storage the
                    // user gets a toast and the activity ends.
                    String state = Environment.getExternalStorageState();
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String url = "tmp_file.jpg";
                        // A fixed file name means each capture overwrites the previous one;
                        // initImageViewForFilePath deletes this file once it has been decoded.
                        mFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
                        startActivityForResult(intent, ACTIVITY_CAMERA);
                    } else {
                        ToastManager.getInstance().show(R.string.image_crop_sdcard_need, Toast.LENGTH_LONG);
                        finish();
                    }
                }
            }
        }, 100);

    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Frees the bitmap still shown by the crop view, if it was not already released in
        // startFilterActivity.
        releaseImage();
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        System.gc();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("FileUri", mFileUri);
    }

    private void releaseImage() {
        // The isRecycled check keeps a second call from recycling the same bitmap again, since
        // both startFilterActivity and onDestroy call this method.
        if (mCropImageView.getOriginalBitmap() != null && !mCropImageView.getOriginalBitmap().isRecycled()) {
            mCropImageView.getOriginalBitmap().recycle();
            // Detaches the recycled bitmap so the view does not try to draw it.
            mCropImageView.setImageBitmap(null);

            System.gc();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_ALBUM) {
            if (resultCode == RESULT_OK) {

                String realPath = "";
                // Resolves the returned Uri to a file path through the MediaStore DATA column. If
                // the column is absent (idx is -1) or the cursor is empty, realPath becomes null
                // and the activity finishes. If no cursor comes back at all, the Uri's own path is
                // used.
                Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
                if (cursor != null) {
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    realPath = idx >= 0 && cursor.moveToFirst() ? cursor.getString(idx) : null;
                    cursor.close();
                } else {
                    realPath = data.getData().getPath();
                }
                // Logs the Uri path, not the resolved realPath.
                SmartLog.getInstance().i(TAG, "IF_TEST : album : " + data.getData().getPath());

                if (realPath != null) {
                    // MainLayout stays invisible from initView until an image has been chosen, so
                    // the picker opens over an empty screen.
                    findViewById(R.id.MainLayout).setVisibility(View.VISIBLE);
                    setImage(realPath);
                } else {
                    finish();
                }
            } else {
                finish();
            }
            // 카메라나 앨범에서 자르기 취소하면 다시 카메라나 앨범 돌아가는게 아니고 그냥 종료해야함.
        } else if (requestCode == ACTIVITY_CAMERA) {
            if (resultCode == RESULT_OK) {
                // mFileUri was set just before the camera launch or restored from the saved state
                // in onCreate.
                String path = mFileUri.getPath();
                if (path != null) {
                    findViewById(R.id.MainLayout).setVisibility(View.VISIBLE);
                    setImage(path);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else if (requestCode == ACTIVITY_FILTER) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                // Forwards the filter screen's result Uri unchanged. On cancel no result is set
                // here, so the caller receives the default RESULT_CANCELED.
                intent.setData(data.getData());
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setImage(String path) {
        // The matrix is reset after the new bitmap is set so the view starts from a fresh
        // transform for that image.
        initImageViewForFilePath(path);
        mCropImageView.initMatrix();
    }

    private void initView() {
        mCropImageView = (ZoomAndCropImageView) findViewById(R.id.ChoosePicture);
        // Makes the crop area square: its height equals the screen width in pixels.
        mCropImageView.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels;
        mImageViewLayout = (RelativeLayout) findViewById(R.id.ImageView_Layout);

        // 헤더뷰
        mHeaderView = (HeaderView) findViewById(R.id.Header);
        mHeaderView.setOnButtonListener(mHeaderListener);
        mHeaderView.setRightBtnImage(R.drawable.d_btn_camera_edit_complete);
        mHeaderView.setOnButtonListener(mHeaderListener);
        // 카메라 편집 타이틀 색 적용
        mHeaderView.hideBottomLine();
        mHeaderView.setTitleTextColor(getResources().getColor(R.color.camera_title_color));

        // Hidden until onActivityResult loads an image.
        findViewById(R.id.MainLayout).setVisibility(View.INVISIBLE);

        // 이미지 회전 및 기울기 버튼
        mBtnRotation = (ImageView) findViewById(R.id.Picture_Rotation);
        mBtnRotation.setOnClickListener(mBtnListener);
        mBtnLean = (ImageView) findViewById(R.id.Picture_Lean);
        mBtnLean.setOnClickListener(mBtnListener);
    }

    private HeaderView.OnHeaderViewListener mHeaderListener = new HeaderView.OnHeaderViewListener() {

        @Override
        public void onRightButtonClick(HeaderView headerView) {
            // The indicator calls, the crop and the file write all run one after another on the UI
            // thread inside this click handler.
            showIndicator();

            Bitmap bitmap = mCropImageView.cropBitmap();
            startFilterActivity(bitmap);

            hideIndicator();
        }

        @Override
        public void onLeftButtonClick(HeaderView headerView) {
            finish();
        }
    };

    View.OnClickListener mBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mBtnRotation) {
                // The rotation and lean buttons currently only show a toast.
                ToastManager.getInstance().show("이미지 회전", Toast.LENGTH_SHORT);
            } else if (v == mBtnLean) {
                ToastManager.getInstance().show("이미지 기울기", Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * 원본 이미지를 자른 이미지를 해당 activity로 넘기기
     * 
     * @param bitmap
     *            자른된 사진
     */
    private void startFilterActivity(Bitmap bitmap) {
        if (bitmap != null) {
            // The cropped image is written to a path produced by FileUtils.getTempFolderFileName.
            String fileUrl = FileUtils.getTempFolderFileName(getApplicationContext());

            File f = new File(fileUrl);
            try {
                FileOutputStream out = new FileOutputStream(f);
                // JPEG at quality 100, the highest JPEG quality setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                Thread.sleep(500); // 파일이 닫힐 때까지 잠시 대기
                // After the file is written, both the cropped bitmap and the original bitmap
                // (through releaseImage) are recycled, so neither stays in memory while the next
                // screen runs.
                bitmap.recycle();

                releaseImage();
                System.gc();
                // With the picture filter setting on, the file goes to the filter screen and its
                // result comes back through ACTIVITY_FILTER. Otherwise the plain file path, parsed
                // as a Uri, is returned directly.
                if (SharedPreferenceManager.getInstance().isPictureFilterOn()) {
                    Intent intent = new Intent(this, ImageFilterActivity.class);
                    intent.putExtra(EXTRA_IMAGE_FILE, fileUrl); // 자른 이미지 주소 넘기기
                    startActivityForResult(intent, ACTIVITY_FILTER);
                } else {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(fileUrl));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } catch (Exception e) {
                // Any exception while writing or starting the next screen shows the failure toast
                // and finishes without setting a result.
                ToastManager.getInstance().show(R.string.image_crop_fail, Toast.LENGTH_SHORT);
                finish();
            }

        } else {
            ToastManager.getInstance().show(R.string.image_crop_fail, Toast.LENGTH_SHORT);
            // cropBitmap returned null, so nothing is written.
            finish();
        }
    }

    /**
     * Initialize ImageView width FilePath When install new image
     * 
     * @param filePath
     *            - Image Path contained files
     */
    private void initImageViewForFilePath(String filePath) {
        try {
            // 이미지 사이즈 줄임.
            Bitmap bitmap = BitmapUtils.decodingImage(filePath, 640, 640, true);
            // Only the camera temp file is deleted, and it is deleted whether or not decoding
            // succeeded. Album files are left untouched.
            if (mFrom == FROM_CAMERA) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
            if (bitmap != null) {
                SmartLog.getInstance().i(TAG, "crop  initImageViewForFilePath " + bitmap.getWidth() + "x" + bitmap.getHeight());
                mCropImageView.setImageBitmap(bitmap);
            } else {
                // A file that cannot be decoded ends the activity.
                finish();
            }

        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the activity stays open after the toast; the crop view keeps
            // whatever it showed before.
            ToastManager.getInstance().show(R.string.image_crop_out_of_memory, Toast.LENGTH_LONG);
            System.gc();
        }

    }

    // 하드웨어 키 처리
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN of Back is consumed while processing; every other key event, and
        // Back when not processing, goes to the default dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && mIsProcessing) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
