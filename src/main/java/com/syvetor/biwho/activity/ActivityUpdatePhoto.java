/*
 * Lets the user edit a profile's set of at most six photos in a grid and upload the changes.
 * Stored photos come from a JSON string saved under "photos", and newly picked local files are
 * appended after them in photoList_new, which the adapter spreads over six fixed cells. Drawing a
 * picked file's cell also PNG-encodes it to Base64 into dataVec, so what gets uploaded depends on
 * which cells the grid has drawn. The Done button sends the queued deletions and the encoded
 * images, then on success re-fetches the user info, saves it, broadcasts a refresh action and
 * closes. Tapping an empty cell opens the multi-image picker, after a storage-read permission
 * request where the API level needs one.
 */
package com.syvetor.biwho.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvetor.biwho.LGBTWhoApplication;
import com.syvetor.biwho.R;
import com.syvetor.biwho.common.MyGridView;
import com.syvetor.biwho.imagepicker.MultiImageSelectorActivity;
import com.syvetor.biwho.model.PhotoInfo;
import com.syvetor.biwho.model.UserInfo;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.BaseCallback;
import com.syvetor.biwho.net.Result;
import com.syvetor.biwho.utils.MarketUtils;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds all edit state; the adapter and the network callbacks are inner classes that read and
 * change these fields directly.
 */
public class ActivityUpdatePhoto extends ActivityBase {
	
	/**
	 * Matched in onRequestPermissionsResult to resume opening the picker once the read permission
	 * is granted.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	
    private MyGridView gridview_picture;

    private List<PhotoInfo> photoList_old; //原来的照片
    private List<PhotoInfo> photoList_new; //全部的照片

    /**
     * Pixel width read once in onCreate, before the adapter is built, because the adapter derives
     * its cell size from it.
     */
    private int ScreenWidth;

    private ImagePublishAdapter myadapter;    //图片资源的适配器

    private Bitmap bitmap;
    private String tempStr; // 记录已经添上的图片的位置

    private ArrayList<String> pictureVec; // 已选照片的地址
    /**
     * Entry k is meant to belong to photoList_new position old-count + k; the delete handler
     * removes from it by that offset.
     */
    private Vector<String> dataVec; //已经转码好的照片的数据

    /**
     * Request code for the picker; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_IMAGE = 2;

    /**
     * Each removed stored photo appends its id and a comma, so two deletions give a value like
     * "7,12,".
     */
    private String delete_photo_ids = "" ;// 删除的照片的id
    private String photo_1 = ""; // 照片1 -- 6
    private String photo_2 = "";
    private String photo_3 = "";
    private String photo_4 = "";
    private String photo_5 = "";
    private String photo_6 = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_updatephoto);
        LinearLayout container = (LinearLayout) this.findViewById(R.id.layout);
        SetContentLayout(container);
        super.showTopLayout(true);
        super.showTitleOrImage(1);
        super.setTopTitle(getResources().getString(R.string.photos));
        super.SetIsShowLeftButton(true);
        super.SetLeftButtonBG(R.mipmap.btn_back);
        super.SetIsShowRightTextview(true);
        super.SetRightTextviewStr(getResources().getString(R.string.done));
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        ScreenWidth = wm.getDefaultDisplay().getWidth();
        pictureVec = new ArrayList<String>();
        dataVec = new Vector<String>();
        // On a fresh instance the field is still null, so stored photos are parsed from the
        // "photos" JSON string, which is read as an empty string when the key is absent.
        if(photoList_old == null || photoList_old.size() <= 0){
            String photos = sp.getString("photos","");
            photoList_old = MarketUtils.GetPhotoListByJson(photos);
        }
        // initView runs first because setView attaches the adapter to the grid that initView looks
        // up.
        initView();
        setView();
    }

    @SuppressWarnings("unused")
	private void initView() {
        gridview_picture = (MyGridView) findViewById(R.id.gridview_picture);
        gridview_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@RequiresApi(api = Build.VERSION_CODES.M)
        	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Cells at or past the list's size are empty and only they open the picker; filled
                // cells react through their delete icon instead.
                if (position >= photoList_new.size()) {
                	insertDummyContactWrapper();
                }
            }
        });
    }
	@RequiresApi(api = Build.VERSION_CODES.M)
	private void insertDummyContactWrapper() {
	    // Runtime permission checks exist from API 23; below it the read permission is granted at
	    // install, so the picker opens directly.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    	int hasWriteContactsPermission = this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		    // Without the permission the request is sent and the method returns;
		    // onRequestPermissionsResult opens the picker if the user grants it.
		    if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
		        requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
		        		REQUEST_CODE_ASK_PERMISSIONS);
		        return;
		    }else{
		    	Intent intent = new Intent(ActivityUpdatePhoto.this,
			            MultiImageSelectorActivity.class);
			    // Passing the current picks preselects them, and onActivityResult replaces
			    // pictureVec with the returned list rather than adding to it.
			    if(pictureVec!=null && pictureVec.size() > 0){
			        intent.putExtra("default_list", pictureVec);
			    }
			    // Limits picks to the free slots: with 2 stored photos, maxCount is 4.
			    intent.putExtra("maxCount", 6 - photoList_old.size());
			    startActivityForResult(intent, REQUEST_IMAGE);
		    }
	    }else{
	    	Intent intent = new Intent(ActivityUpdatePhoto.this,
		            MultiImageSelectorActivity.class);
		    if(pictureVec!=null && pictureVec.size() > 0){
		        intent.putExtra("default_list", pictureVec);
		    }
		    intent.putExtra("maxCount", 6 - photoList_old.size());
		    startActivityForResult(intent, REQUEST_IMAGE);
	    }
	}

    private void setView(){
        // Rebuilt from scratch with stored photos first, then each picked path as a type 1 entry,
        // so position p past the stored count maps to pictureVec index p minus that count.
        photoList_new = new ArrayList<>();
        photoList_new.addAll(photoList_old);
        for(int i = 0 ; i < pictureVec.size() ; i++){
            PhotoInfo model = new PhotoInfo();
            model.type = 1;
            model.url = pictureVec.get(i);
            photoList_new.add(model);
        }
        // The adapter is created once; later calls only redraw, which reruns getView and may
        // encode picks that now sit in new cells.
        if(myadapter == null){
            myadapter = new ImagePublishAdapter(this);
            gridview_picture.setAdapter(myadapter);
        }else{
            myadapter.notifyDataSetChanged();
        }
    }

    private void UpdateUserPhoto(){
        String delete_ids = delete_photo_ids;
        if(!delete_ids.equals("")){
            // Drops the trailing comma: "5,9," becomes "5,9"; the field keeps it for a later attempt.
            delete_ids = delete_ids.substring(0, delete_ids.length() - 1);
        }

        // Slot k takes dataVec entry k-1 only when the vector holds at least k items; with 2
        // encoded images, photo_1 and photo_2 are filled and photo_3 to photo_6 go out empty.
        if(dataVec.size() - 1 >= 0){
            photo_1 = dataVec.get(0);
        }else{
            photo_1 = "";
        }
        if(dataVec.size() - 1 >= 1){
            photo_2 = dataVec.get(1);
        }else{
            photo_2 = "";
        }
        if(dataVec.size() - 1 >= 2){
            photo_3 = dataVec.get(2);
        }else{
            photo_3 = "";
        }
        if(dataVec.size() - 1 >= 3){
            photo_4 = dataVec.get(3);
        }else{
            photo_4 = "";
        }
        if(dataVec.size() - 1 >= 4){
            photo_5 = dataVec.get(4);
        }else{
            photo_5 = "";
        }
        if(dataVec.size() - 1 >= 5){
            photo_6 = dataVec.get(5);
        }else{
            photo_6 = "";
        }

        if(dialog_loading !=null){
            dialog_loading.create().show();
        }

        // The count sent is dataVec.size(), the number of encoded new images, not the number of
        // filled cells.
        ApiClient.getApiService().updateUserPhoto(token,delete_ids,
                dataVec.size(),photo_1,photo_2,photo_3,photo_4,photo_5,photo_6).enqueue(new BaseCallback<Void>() {
            @Override
            protected void onSuccess(Call<Result<Void>> call, Void data) {
                if (dialog_loading !=null){
                    dialog_loading.DialogStop();
                }
                // The profile is re-fetched only after the upload succeeds, and that second
                // request is what closes the screen.
                GetUserInfo();
            }

            @Override
            protected void onFail(Call<Result<Void>> call, @Nullable Throwable t, @Nullable Response<Result<Void>> response) {
                if (dialog_loading !=null){
                    dialog_loading.DialogStop();
                }
                super.onFail(call, t, response);
            }
        });

    }

    /**
     * getCount returns 6 whatever the list holds, so cells past photoList_new stay blank but keep
     * their square size.
     */
    public class ImagePublishAdapter extends BaseAdapter {
        private Context mContext;
        private int tempH = 0;

        public ImagePublishAdapter(Context mContext) {
            this.mContext = mContext;
            // Cell side in pixels is the screen width minus 60dp, split three ways: with a 1080 px
            // screen and 60dp converting to 180 px, each cell is 300 px.
            tempH = (ScreenWidth - MarketUtils.dip2px(mContext, 60)) / 3;

            // Building the adapter clears the record of encoded positions, so the first drawing
            // encodes every pick.
            tempStr= "" ;
        }

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on each call and convertView is not reused, so every cell is
            // bound fresh.
            convertView = View.inflate(mContext, R.layout.item_add_picture, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tempH, tempH);
            ImageView item_image = (ImageView) convertView
                    .findViewById(R.id.item_image);
            ImageView item_image_del = (ImageView) convertView
                    .findViewById(R.id.item_image_del);
            item_image.setLayoutParams(params);
            // Empty cells get no image and no delete handler; a tap on them reaches the grid's
            // item listener.
            if (position > photoList_new.size() - 1) {

            }else{
                item_image_del.setVisibility(View.VISIBLE);
                    final PhotoInfo model = photoList_new.get(position);
                    // Type 1 is a local file picked on this screen; other entries load model.url
                    // through Picasso as given.
                    if(model.type == 1){
                        String path = model.url;
                        File file = new File(path);
                        Picasso.with(mContext).load(file).resize(tempH, tempH).centerCrop().into(item_image);
                        // getView runs many times for the same cell, so a "position#" token in
                        // tempStr stops a second encoding; dataVec gains entries only for cells
                        // actually drawn, in drawing order.
                        if (tempStr.indexOf(position + "#") < 0) {
                            bitmap = MarketUtils.decodeBitmap(path);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // PNG is lossless and ignores the quality argument, so 100 has no
                            // effect here.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            dataVec.add(Base64.encodeToString(baos.toByteArray(),
                                    Base64.DEFAULT));
                            tempStr += position + "#";
                        }
                    }else{
                        String path = model.url;
                        Picasso.with(mContext).load(path).resize(tempH, tempH).centerCrop().into(item_image);
                    }
                    item_image_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A picked photo at position p sits at index p minus the stored count
                            // in pictureVec and dataVec: with 2 stored photos, deleting cell 3
                            // removes index 1 from both.
                            if(model.type == 1){
                                photoList_new.remove(position);
                                pictureVec.remove(position - photoList_old.size());
                                dataVec.remove(position - photoList_old.size());
                            }else if(model.type == 2){
                                photoList_old.remove(position);
                                photoList_new.remove(position);
                                delete_photo_ids = delete_photo_ids + model.id +",";
                                // The picked photos move up one cell: encode them again there.
                                tempStr = "";
                                dataVec.clear();
                            }
                            // setView rebuilds photoList_new from photoList_old and pictureVec, so
                            // both must already reflect the removal.
                            setView();
                        }
                    });
            }
            return convertView;
        }

    }

    private void GetUserInfo(){
        ApiClient.getApiService().getUserInfo(token,1).enqueue(new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(Call<Result<UserInfo>> call, UserInfo data) {
                // Only success saves the info, broadcasts and finishes; on failure the base
                // callback handles it and the screen stays open.
                final UserInfo userInfo = data;
                MarketUtils.SaveUserInfo(sp,userInfo);
                LGBTWhoApplication.getInstance().set_commentInfo(userInfo.comments);
                Intent intent = new Intent();
                intent.setAction("com.syvetor.lgbtwho.refreshuserinfo");
                sendBroadcast(intent);
                finish();
            }

            @Override
            protected void onFail(Call<Result<UserInfo>> call, @Nullable Throwable t, @Nullable Response<Result<UserInfo>> response) {
                super.onFail(call, t, response);
            }
        });
    }

    @Override
    public void TopRightButtonClick() {
        // With no photos at all Done does nothing; otherwise the upload runs even when nothing
        // changed.
        if(photoList_new.size() == 0) {
        } else {
            UpdateUserPhoto();
        }
    }

    @Override
    public void TopLeftButtonClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back discards all edits, like the top-left button; nothing is sent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE) {
                {
                    // A new pick result replaces earlier picks wholesale, so encodings and the
                    // position record are cleared and rebuilt as the grid redraws.
                    tempStr= "" ;
                    dataVec = new Vector<String>();
                    pictureVec = data.getStringArrayListExtra("select_result");
                    // setView below rebuilds photoList_new the same way, so the result matches
                    // either way.
                    photoList_new = new ArrayList<>();
                    photoList_new.addAll(photoList_old);
                    for(int i = 0 ; i < pictureVec.size() ; i++){
                        PhotoInfo model = new PhotoInfo();
                        model.type = 1;
                        model.url = pictureVec.get(i);
                        photoList_new.add(model);
                    }
                    setView();
                }

            }
        }
    }
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_CODE_ASK_PERMISSIONS: {
				// A denied or cancelled request gives an empty or non-granted result, and the
				// picker then stays closed.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(ActivityUpdatePhoto.this,
				            MultiImageSelectorActivity.class);
				    if(pictureVec!=null && pictureVec.size() > 0){
				        intent.putExtra("default_list", pictureVec);
				    }
				    intent.putExtra("maxCount", 6 - photoList_old.size());
				    startActivityForResult(intent, REQUEST_IMAGE);
				}
				break;
			}
		}
	}
}
