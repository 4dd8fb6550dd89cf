/*
 * Binds stored tasks to cards in a RecyclerView list, colours each card by its status, and wires
 * the star, status, edit and delete icons. Clicks pass the row's task to the host activity, which
 * must be a MainActivity or the cast throws, for dialogs, editing or deletion. The star toggle
 * saves the task itself and then asks the activity to refresh. The shown rows live in taskList:
 * refresh replaces it with a copy, and filter rebuilds it from a source list by a case-insensitive
 * text match. Both call notifyDataSetChanged so the list redraws.
 */
package com.renvetix.tasktrack.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvetix.tasktrack.R;
import com.renvetix.tasktrack.activity.MainActivity;
import com.renvetix.tasktrack.modelClass.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> {

    private List<Task> taskList = new ArrayList<>();
    private Activity mActivity;
    /**
     * Holds the copy of the source list that filter matches against. It is rebuilt on every filter
     * call.
     */
    private List<Task> searchList;

    /**
     * Looks up each child view once per inflated row, so binding can reuse the references when the
     * row is recycled.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mTask, mCategory, mName, mDate;
        public ImageView mStar, mDone, mDojob, mDoing, mEdit, mDelete;
        public CardView mCard;

        public MyViewHolder(View view) {
            super(view);
            mTask = (TextView) view.findViewById(R.id.task);
            mCategory = (TextView) view.findViewById(R.id.category);
            mStar = (ImageView) view.findViewById(R.id.star);
            mDojob = (ImageView) view.findViewById(R.id.dojob);
            mDoing = (ImageView) view.findViewById(R.id.doing);
            mDone = (ImageView) view.findViewById(R.id.status);
            mEdit = (ImageView) view.findViewById(R.id.edit);
            mDelete = (ImageView) view.findViewById(R.id.delete);
            mName = (TextView) view.findViewById(R.id.name);
            mDate = (TextView) view.findViewById(R.id.date);
            mCard = (CardView) view.findViewById(R.id.card);
        }
    }

    /**
     * The list is copied, so later changes to list do not show until refresh is called.
     */
    public TaskAdapter(Activity activity, List<Task> list) {
        taskList = new ArrayList<Task>(list);
        mActivity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.task_adapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Only the last row gets a 75dp bottom margin; with a density of 2.0 that is 150 px. Every
        // other row is set back to 0, because a recycled view may have been the last row earlier.
        if (position+1 == getItemCount()) {
            int dpValue = 75; // margin dp
            float density = Resources.getSystem().getDisplayMetrics().density;
            int pixelValue = (int) (dpValue * density);
            setBottomMargin(holder.itemView, pixelValue);
        } else {
            setBottomMargin(holder.itemView, 0);
        }

        final Task task = taskList.get(position);
        holder.mCategory.setText(task.categoryName);
        holder.mTask.setText(task.task);
        holder.mName.setText(task.empName);
        holder.mDate.setText(task.date);

        if (task.isStar) {
            holder.mStar.setImageResource(R.mipmap.star_fill);
        } else {
            holder.mStar.setImageResource(R.mipmap.star_border);
        }
        // status must be non-null or equalsIgnoreCase throws. The matched status colours the card
        // and tints its own icon, while the other two icons are greyed.
        if (task.status.equalsIgnoreCase("working")) {
            holder.mCard.setBackgroundColor(mActivity.getResources().getColor(R.color.lightyellow));
            holder.mDoing.setColorFilter(holder.mDoing.getContext().getResources().getColor(R.color.pink), PorterDuff.Mode.SRC_ATOP);
            holder.mDojob.setColorFilter(holder.mDojob.getContext().getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
            holder.mDone.setColorFilter(holder.mDone.getContext().getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        } else if (task.status.equalsIgnoreCase("done")) {
            holder.mCard.setBackgroundColor(mActivity.getResources().getColor(R.color.lightgreen));
            holder.mDoing.setColorFilter(holder.mDoing.getContext().getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
            holder.mDojob.setColorFilter(holder.mDojob.getContext().getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
            holder.mDone.setColorFilter(holder.mDone.getContext().getResources().getColor(R.color.green), PorterDuff.Mode.SRC_ATOP);
        } else if (task.status.equalsIgnoreCase("waiting")) {
            holder.mCard.setBackgroundColor(mActivity.getResources().getColor(R.color.lightpink));
            holder.mDoing.setColorFilter(holder.mDoing.getContext().getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
            holder.mDojob.setColorFilter(holder.mDojob.getContext().getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            holder.mDone.setColorFilter(holder.mDone.getContext().getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
        }

        // task is final, so each listener acts on the task bound to this row when it was bound.
        // The toggle writes the flag with save before refresh reloads the list.
        holder.mStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (task.isStar) {
                    task.isStar = false;
                    task.save();
                    ((MainActivity) mActivity).refresh();
                } else {
                    task.isStar = true;
                    task.save();
                    ((MainActivity) mActivity).refresh();
                }
            }
        });

        // Each status icon opens the change dialog only when the task is not already in that
        // status, so tapping the current status does nothing.
        holder.mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!task.status.equalsIgnoreCase("done")) {
                    ((MainActivity) mActivity).showChangeStatusDialog(task,"done");
                }
            }
        });

        holder.mDojob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!task.status.equalsIgnoreCase("waiting")) {
                    ((MainActivity) mActivity).showChangeStatusDialog(task,"waiting");
                }
            }
        });

        holder.mDoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!task.status.equalsIgnoreCase("working")) {
                    ((MainActivity) mActivity).showChangeStatusDialog(task,"working");
                }
            }
        });

        // Passes the row's task, which stays right while a search filters the rows.
        holder.mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) mActivity).editData(task);
            }
        });

        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) mActivity).deleteData(task);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the rows now shown, so after filter it is the number of matches.
        return taskList.size();
    }

    /**
     * Copies mylist, so the adapter's rows do not change when the caller later changes its list.
     */
    public void refresh(List<Task> mylist) {
        taskList = new ArrayList<Task>(mylist);
        notifyDataSetChanged();
    }

    /**
     * Matching is a substring test on the lowercased task text; for example "Buy" becomes "buy"
     * and keeps "Buy milk". Empty text shows every task of list. charText and each task.task must
     * be non-null. list is copied before taskList is cleared, so passing the adapter's own rows
     * still works.
     */
    public void filter(String charText, List<Task> list) {
        charText = charText.toLowerCase(Locale.getDefault());
        searchList = new ArrayList<Task>(list);
        taskList.clear();
        if (charText.length() == 0) {
            taskList.addAll(searchList);
        } else {
            for (Task task : searchList) {

                if (task.task.toLowerCase(Locale.getDefault()).contains(charText)) {
                    taskList.add(task);
                }
            }
        }
        notifyDataSetChanged();

    }

    /**
     * Changes only the bottom margin and keeps the other three. It does nothing when the view's
     * layout params carry no margins. requestLayout makes the new margin take effect.
     */
    public static void setBottomMargin(View view, int bottomMargin) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(p.leftMargin, p.topMargin, p.rightMargin, bottomMargin);
            view.requestLayout();
        }
    }

}
