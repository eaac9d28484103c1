/*
 * Test screen that sends an empty form post to the "pub/tags" endpoint through the shared
 * ApiClient when its button is tapped, and shows the returned tag data as JSON text. The layout
 * and both view fields are bound from their ViewInject annotations by ViewInjector. The injection
 * in onCreate must therefore run before any field is touched.
 */
package com.tortatix.app.picisx.ui.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.tortatix.app.picisx.R;
import com.tortatix.app.picisx.core.lifecycle.BaseActivity;
import com.tortatix.app.picisx.model.net.TagWrapper;
import com.tortatix.app.picisx.net.ApiClient;
import com.tortatix.app.picisx.net.ApiResult;
import com.tortatix.app.picisx.net.ResultListener;
import com.tortatix.app.picisx.util.JsonUtils;
import com.tortatix.customview.util.ViewInject;
import com.tortatix.customview.util.ViewInjector;

@ViewInject(id = R.layout.activity_test_retrofit)
public class TestRetrofitActivity extends BaseActivity{

    @ViewInject(id = R.id.button_rx)
    private Button rxButton;

    @ViewInject(id = R.id.result_text)
    private TextView resultText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate and before the click listener is set, since rxButton
        // stays null until injection fills it from the annotation id.
        ViewInjector.injectActivity(this, this);

        rxButton.setOnClickListener(view -> onRxButtonClicked(view));
    }

    /**
     * Callers start this screen with the returned intent; it carries no extras.
     */
    public static Intent createIntent(Context context){
        return new Intent(context, TestRetrofitActivity.class);
    }

    private void onRxButtonClicked(View view){
        loadTags();
    }

    public void loadTags(){
        // The form has no fields, so the tags request sends no parameters.
        RequestBody body = new FormEncodingBuilder().build();

        // The body is parsed as ApiResult<TagWrapper>, and the listener receives only the TagWrapper
        // part.
        ApiClient.getInstance(this).request(this, "pub/tags", body, new TypeToken<ApiResult<TagWrapper>>(){},
                new ResultListener<TagWrapper>() {
                    @Override
                    public void onSuccess(TagWrapper data) {
                        // The explicit TagWrapper type makes the serializer use the declared type
                        // rather than the runtime class.
                        resultText.setText(JsonUtils.toJson(data, new TypeToken<TagWrapper>(){}.getType()));
                    }

                    @Override
                    public boolean onFailure(int code, String message) {
                        // A failure leaves resultText unchanged and hands false back to the
                        // ApiClient caller.
                        return false;
                    }
                });
    }
}
