/*
 * Binds a list of ToolsBean items to a RecyclerView of icon images, choosing the tablet or phone
 * item layout through Tool.isTablet. Tapping an icon sends that item's face id to the Scene as a
 * playAnim request, but only when the item currently at that position reports itself clickable.
 * The caller's list is held by reference and replaced wholesale by updateData, which refreshes
 * every row.
 */
package com.lordator.happyzebra.ar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garretix.Scene;

import com.lordator.happyzebra.R;
import com.lordator.happyzebra.ar.bean.ToolsBean;
import com.lordator.happyzebra.ar.tool.Tool;

import java.util.List;

public class FaceAdapter extends RecyclerView.Adapter<FaceAdapter.ViewHolder> {

    Context context;
    Scene scene;


    List<ToolsBean> list;

    public FaceAdapter(Context context, List<ToolsBean> list,Scene scene) {
       this.scene=scene;
        this.context = context;
        this.list = list;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = null;
        // Inflated with a null parent, so layout attributes on the item root are not applied by a
        // parent.
        if (Tool.isTablet(context)){
            view = View.inflate(context, R.layout.faces_item_table, null);
        }else {
            view = View.inflate(context, R.layout.faces_item, null);
        }
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        ToolsBean toolsBean=list.get(i);
        viewHolder.iv_face_icon.setImageBitmap(toolsBean.getIcon());
    }


    @Override
    public int getItemCount() {
        return list.size();
    }



    public void updateData(List<ToolsBean> list) {
        // Keeps the given list reference; notifyDataSetChanged redraws every row since no per-item
        // change is tracked.
        this.list = list;
        notifyDataSetChanged();

    }
    /**
     * Each holder listens on its own icon and looks its item up at click time, so one listener
     * serves whatever item the holder is bound to.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iv_face_icon;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_face_icon = (ImageView) itemView.findViewById(R.id.iv_face_icon);
            iv_face_icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.iv_face_icon://表情的点击事件
                    //响应表情点击事件
                  if (list.get(getPosition()).getClickable()){//当前状态可点击
                      String face_id=list.get(getPosition()).getFace_id();
                    // The face id travels as the only argument of the scene message.
                    scene.sendMessage("request:NativeJsBinding.playAnim", new String[]{face_id} );
                  }
                    break;
            }
        }
    }

}
