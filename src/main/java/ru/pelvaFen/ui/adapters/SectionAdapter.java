package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelvaFen.R;
import ru.pelvaFen.net.entities.Section;
import ru.pelvaFen.ui.interfaces.SectionListener;

/**
 * The menu rows: an icon, the name and, for server sections, the count. The selected row is marked.
 * Sorting orders the server sections (type 0) and keeps the other rows first, in their order.
 */
public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.Holder> {

    public interface OnMenuClickListener {
        void onSelectMenuItem(View view);
    }

    private final Context mContext;
    private final SectionListener mSectionListener;
    private final LinearLayoutManager mLayoutManager;
    private final OnMenuClickListener mOnMenuClickListener;
    private final List<Section> mData = new ArrayList<>();
    private int mSelectedPosition;
    private boolean mNewVersion;

    public SectionAdapter(Context context, SectionListener sectionListener, int position,
                          LinearLayoutManager layoutManager, OnMenuClickListener onMenuClickListener) {
        mContext = context;
        mSectionListener = sectionListener;
        mSelectedPosition = position;
        mLayoutManager = layoutManager;
        mOnMenuClickListener = onMenuClickListener;
    }

    public void clear() {
        mData.clear();
    }

    public void addData(Section section) {
        mData.add(section);
    }

    public void addData(List<Section> sections) {
        mData.addAll(sections);
    }

    public void sortByAZ() {
        sort(new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return name(a).compareToIgnoreCase(name(b));
            }
        });
    }

    public void sortByCount() {
        sort(new Comparator<Section>() {
            @Override
            public int compare(Section a, Section b) {
                return b.getCount() - a.getCount();
            }
        });
    }

    private void sort(Comparator<Section> comparator) {
        List<Section> sections = new ArrayList<>();
        for (Section section : mData) {
            if (section.getType() == 0) {
                sections.add(section);
            }
        }
        mData.removeAll(sections);
        Collections.sort(sections, comparator);
        mData.addAll(sections);
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    /** Selects the row, tells the listeners and scrolls it into view. */
    public void onItemClick(int position, View view) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        setSelectedPosition(position);
        mLayoutManager.scrollToPosition(position);
        mSectionListener.sectionSelect(mData.get(position));
        mOnMenuClickListener.onSelectMenuItem(view);
    }

    public void setNewVersion(boolean newVersion) {
        mNewVersion = newVersion;
    }

    private static String name(Section section) {
        return section.getTitle() != null ? section.getTitle() : section.getRzr();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_section, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Section section = mData.get(position);
        if (section.getIcon() != 0) {
            holder.icon.setImageResource(section.getIcon());
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.name.setText(name(section));
        boolean counted = section.getType() == 0 || section.getType() == 3 || section.getType() == 4;
        holder.count.setText(counted ? String.valueOf(section.getCount()) : "");
        holder.itemView.setSelected(position == mSelectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(holder.getAdapterPosition(), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView count;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.txt_name);
            count = view.findViewById(R.id.txt_count);
        }
    }
}
