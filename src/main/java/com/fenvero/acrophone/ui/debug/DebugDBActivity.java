/*
 * Shows the rows DebugDao returns for one local database table as a grid, with a fixed header
 * whose horizontal scrolling moves the rows too. onCreate takes the table name from the "table"
 * intent extra and gets the column names from DebugDao.tableAndColumnName. It gets the row strings
 * from DebugDao, followed by a trailing list of column widths, and builds header TextViews and
 * TableRow cell models from them. MyAdapter turns rows into TableRowView instances, and each newly
 * inflated row registers a listener on the header's scroll view so the row follows it. Touches on
 * the header or the list are passed to the header scroll view.
 */
package com.fenvero.acrophone.ui.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.xmpp.data.DebugDao;

import java.util.ArrayList;
import java.util.List;

public class DebugDBActivity extends Activity {

	MyAdapter myAdapter;
	ListView mListView1;
	RelativeLayout mHead;
	LinearLayout main, headerContainer;

	/**
	 * Upper limit for a column's width in pixels, so one long value cannot make its column wider
	 * than 1024.
	 */
	final int maxWidth = 1024;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.debug_db_data_list);

		mHead = (RelativeLayout) findViewById(R.id.head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(Color.parseColor("#b2d235"));

		headerContainer = (LinearLayout) findViewById(R.id.horizontalContainer);

		// A throwaway TextView supplies its default TextPaint, which getValues receives along with
		// the table and its columns.
		TextPaint paint = (new TextView(this)).getPaint();

		String table = getIntent().getStringExtra("table");
		List<String> columns = DebugDao.tableAndColumnName.get(table);
		List<List<String>> values = DebugDao.getInstance().getValues(paint,
				table, columns);

		// getValues returns the column widths as its last entry, one numeric string per column.
		// Removing that entry leaves only data rows for the loop below, and values must hold at
		// least this entry.
		List<String> lens = values.remove(values.size() - 1);

		TableCell headerCells[] = new TableCell[columns.size()];
		for (int i = 0; i < headerCells.length; i++) {
			// Width is the reported length plus 30 pixels, capped at maxWidth. For example, "200"
			// gives 230, and "1100" gives 1130, which becomes 1024. Data cells reuse these widths
			// so their columns line up with the header.
			int width = Integer.parseInt(lens.get(i)) + 30;
			headerCells[i] = new TableCell(columns.get(i), width > maxWidth ? maxWidth
					: width, LinearLayout.LayoutParams.MATCH_PARENT, TableCell.STRING,
					Color.RED);
		}

		for (int i = 0; i < headerCells.length; i++) {

			TableCell cellValue = headerCells[i];

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					cellValue.width, cellValue.height);

			// Leaves a 1-pixel gap to the right of and below each cell.
			params.setMargins(0, 0, 1, 1);
			if (cellValue.type == TableCell.STRING) {

				TextView textView = new TextView(this);
				// Header labels are held to one line; the data cells built in TableRowView are
				// not.
				textView.setLines(1);

				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(cellValue.backgroud);
				textView.setText(String.valueOf(cellValue.value));
				textView.setTextColor(getResources().getColor(
						android.R.color.white));
				textView.setPadding(10, 10, 10, 10);

				headerContainer.addView(textView, params);

			}
		}

		// The header and the list share one kind of listener, so touches on either reach the
		// header's scroll view, and its scroll changes are then passed on to the rows.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

		mListView1 = (ListView) findViewById(R.id.listView1);
		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		ArrayList<TableRow> data = new ArrayList<DebugDBActivity.TableRow>();
		for (int i = 0; i < values.size(); i++) {
			TableCell rowCells[] = new TableCell[columns.size()];
			for (int j = 0; j < columns.size(); j++) {
				// Every cell takes the width of its header cell and the translucent background.
				// Each values row must have at least columns.size() entries.
				rowCells[j] = new TableCell(values.get(i).get(j), headerCells[j].width,
						LinearLayout.LayoutParams.MATCH_PARENT, TableCell.STRING,
						getResources().getColor(R.color.translucent));
			}

			data.add(new TableRow(rowCells));
		}

		myAdapter = new MyAdapter(this, R.layout.debug_db_data_item, data);
		mListView1.setAdapter(myAdapter);
	}

	public void getData() {

	}

	/**
	 * Adapts the TableRow list to ListView rows; getItemId returns 0 for every position.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<TableRow> table;
		LayoutInflater mInflater;
		int id_row_layout;
		Context context;

		public MyAdapter(Context context, int id, List<TableRow> objects) {
			this.id_row_layout = id;
			mInflater = LayoutInflater.from(context);
			table = objects;
			this.context = context;
		}

		@Override
		public int getCount() {
			return table.size();
		}

		@Override
		public TableRow getItem(int position) {
			return table.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parentView) {

			ViewHolder holder = null;
			TableRow rowData = table.get(position);

			// Only a newly inflated view gets its own TableRowView and a scroll listener on the
			// header. A recycled view keeps both, and setRowData below refills it with this
			// position's values.
			if (convertView == null) {
				convertView = mInflater.inflate(id_row_layout, null);

				holder = new ViewHolder();

				MyHScrollView scrollViewItem = (MyHScrollView) convertView
						.findViewById(R.id.horizontalScrollView1);

				holder.scrollView = scrollViewItem;
				holder.tableRowView = new TableRowView(context, rowData);

				LinearLayout container = (LinearLayout) convertView
						.findViewById(R.id.horizontalContainer);
				container.addView(holder.tableRowView);

				// 数据的每行缓存上
				convertView.setTag(holder);

				// 头滚动事件监听滚动
				MyHScrollView scrollViewHead = (MyHScrollView) mHead
						.findViewById(R.id.horizontalScrollView1);
				// Each new row view adds one more listener to the header, so a header scroll
				// reaches every row view the list has inflated, including recycled ones.
				scrollViewHead.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
						scrollViewItem));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tableRowView.setRowData(rowData);
			return convertView;
		}

		// 一个ListView item项数据
		class ViewHolder {
			HorizontalScrollView scrollView;
			TableRowView tableRowView;
		}

		// 头和数据联合滚动
		class OnScrollChangedListenerImp implements
				MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
				mScrollViewArg = scrollViewar;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Moves this row to the header's new scroll offset, given by l and t.
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}
	}

	/**
	 * Holds a fixed array of cells. getCellValue returns null for an index at or past the array
	 * length instead of throwing.
	 */
	public static class TableRow {
		private TableCell[] cell;

		public TableRow(TableCell[] cell) {
			this.cell = cell;
		}

		public int getSize() {
			return cell.length;
		}

		public TableCell getCellValue(int column) {
			if (column >= cell.length)
				return null;
			return cell[column];
		}
	}

	/**
	 * A horizontal LinearLayout with one child per cell, in column order. STRING cells become
	 * TextViews, and IMAGE cells become ImageViews whose value must be an Integer drawable
	 * resource id. Cells of any other type add no child.
	 */
	class TableRowView extends LinearLayout {
		public TableRowView(Context context, TableRow aRow) {
			super(context);
			this.setOrientation(LinearLayout.HORIZONTAL);

			for (int currentCell = 0; currentCell < aRow.getSize(); currentCell++) {

				TableCell cellValue = aRow.getCellValue(currentCell);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						cellValue.width, cellValue.height);
				params.setMargins(0, 0, 1, 1);

				if (cellValue.type == TableCell.STRING) {

					TextView textView = new TextView(context);

					textView.setGravity(Gravity.CENTER);
					textView.setBackgroundColor(cellValue.backgroud);
					textView.setText(String.valueOf(cellValue.value));
					textView.setTextColor(getResources().getColor(
							android.R.color.white));
					textView.setPadding(10, 10, 10, 10);

					addView(textView, params);
				} else if (cellValue.type == TableCell.IMAGE) {
					ImageView imageView = new ImageView(context);
					imageView.setBackgroundColor(Color.BLACK);
					imageView.setImageResource(((Integer) cellValue.value)
							.intValue());
					addView(imageView, params);
				}
			}
			this.setBackgroundResource(R.drawable.debug_list_item_bg);
		}

		/**
		 * Rewrites the text and background of the existing children in place, casting the child at
		 * each index to TextView. This relies on the view having been built from a row with the
		 * same column count and cell types.
		 */
		public void setRowData(TableRow aRow) {
			for (int currentCell = 0; currentCell < aRow.getSize(); currentCell++) {
				((TextView) getChildAt(currentCell)).setText(String
						.valueOf(aRow.getCellValue(currentCell).value));
				((TextView) getChildAt(currentCell)).setBackgroundColor(aRow
						.getCellValue(currentCell).backgroud);
			}

		}
	}

	/**
	 * Cell model. value is shown through String.valueOf for STRING cells or used as a drawable id
	 * for IMAGE cells. width and height go straight into LayoutParams.
	 */
	public static class TableCell {
		public static final int STRING = 0;
		public static final int IMAGE = 1;

		public int width, height;
		public Object value;
		private int type;
		private int backgroud;

		public TableCell(Object value, int width, int height, int type,
				int backgroud) {
			this.value = value;
			this.width = width;
			this.height = height;
			this.type = type;
			this.backgroud = backgroud;
		}
	}

	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// 当在列头 和 listView控件上touch时，将这个touch的事件分发给 ScrollView
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(arg1);
			// Returning false lets the touched view handle the event as well, so the list keeps
			// its own vertical scrolling while the header scroll view also receives the event.
			return false;
		}
	}
}
