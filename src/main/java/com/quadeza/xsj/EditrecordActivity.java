/*
 * Edits a record whose original text arrives as the "content" intent extra, and writes the result
 * when the user goes back. If the trimmed text is empty, the record matched by the original
 * content is deleted. If the text changed, the matching row is rewritten with the new text and the
 * current time, and its other columns are carried over. Unchanged text writes nothing. Both writes
 * are followed by RecordManager.syncRecords(null).
 */
package com.quadeza.xsj;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadeza.xsj.util.DBRecordOperator_records;
import com.quadeza.xsj.util.RecordManager;

import java.util.Date;

public class EditrecordActivity extends BaseActivity {
    /**
     * Holds the original text and is the only key used to find the record in both the delete and
     * the update branch.
     */
    private String content=null;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    //输入记录内容
    private EditText text_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_record);
        ButterKnife.bind(this);
        setupToolBar(mToolbar, "编辑记录", true);

        Intent intent=getIntent();
        content=intent.getStringExtra("content");

        text_content = findViewById(R.id.text_content);
        text_content.setText(content);
        // The cursor stays hidden until the first tap. The listener then removes itself, so this
        // runs once.
        text_content.setCursorVisible(false);
        text_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text_content.setCursorVisible(true);
                text_content.setOnClickListener(null);
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed(){
        // Calling super first starts finishing the activity, but this method keeps running and the
        // field can still be read, so the save below still happens.
        super.onBackPressed();
        //保存记录,返回后保存记录
        String newContent = text_content.getText().toString().trim();
        //如果为空则删除
        if(TextUtils.isEmpty(newContent)){
            DBRecordOperator_records.getInstance().delete(content);
            DBRecordOperator_records.getInstance().updateEditTime(content);
            RecordManager.getInstance().syncRecords(null);
        }else{
            if(!newContent.equals(content)){
                //如果内容不同，则保存
                Cursor originalitem = DBRecordOperator_records.getInstance().selectitem("",content);
                // The columns are read by position from the first matching row, so these indexes
                // must match the column order of the cursor returned by selectitem.
                if(originalitem!=null && originalitem.getCount()>0){
                    originalitem.moveToFirst();
                    // The current time in epoch milliseconds is passed as the edit time.
                    DBRecordOperator_records.getInstance().update(newContent, originalitem.getString(3), originalitem.getString(4), originalitem.getString(5), new Date().getTime(), originalitem.getInt(0),originalitem.getString(7),0);
                }
                // The cursor is closed even when it matched no row.
                if(originalitem!=null) originalitem.close();
                RecordManager.getInstance().syncRecords(null);
            }
        }
    }

}
