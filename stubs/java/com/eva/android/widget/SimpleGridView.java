package com.eva.android.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/** Stand-in for com.eva.android.widget.SimpleGridView (outside library, not served): a grid of name+icon items whose taps run each item's action. */
public class SimpleGridView extends FrameLayout
{
	private final GridView gridview;

	public SimpleGridView(Activity activity, int gridLayoutResId, int gridId, final int itemLayoutResId
			, final int itemNameId, final int itemImageId, final ArrayList<DefaultElementDTO> data)
	{
		super(activity);
		final LayoutInflater inflater = LayoutInflater.from(activity);
		View grid = inflater.inflate(gridLayoutResId, this, true);
		gridview = (GridView)grid.findViewById(gridId);
		gridview.setAdapter(new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return data.size();
			}

			@Override
			public Object getItem(int position)
			{
				return data.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View v = convertView != null ? convertView : inflater.inflate(itemLayoutResId, parent, false);
				DefaultElementDTO dto = data.get(position);
				((TextView)v.findViewById(itemNameId)).setText(dto.getName());
				((ImageView)v.findViewById(itemImageId)).setImageDrawable(dto.getImage());
				return v;
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				DefaultElementDTO dto = data.get(position);
				if(dto.getAction() != null)
					dto.getAction().actionPerformed(dto);
			}
		});
	}

	public GridView getGridview()
	{
		return gridview;
	}

	/** One grid item: its action, name and icon. */
	public static class DefaultElementDTO
	{
		private final DefaultItemAction action;
		private final String name;
		private final Drawable image;

		public DefaultElementDTO(DefaultItemAction action, String name, Drawable image)
		{
			this.action = action;
			this.name = name;
			this.image = image;
		}

		public DefaultItemAction getAction()
		{
			return action;
		}

		public String getName()
		{
			return name;
		}

		public Drawable getImage()
		{
			return image;
		}
	}

	/** What a tap on an item does; actionId tells the items apart. */
	public static abstract class DefaultItemAction
	{
		protected final int actionId;

		public DefaultItemAction(int actionId)
		{
			this.actionId = actionId;
		}

		public abstract void actionPerformed(Object data);
	}
}
