/*
 * Builds a scrollable results grid from semicolon-separated lines, where the first line is a
 * header whose first field labels the corner cell and whose other fields label the columns. Each
 * later line holds a row name and one value per column, and a cell can hold several gate values
 * separated by '/'. The constructor makes two passes over the lines: the first counts gates and
 * non-empty columns, and the second formats values into 'lines' and drops columns that are blank
 * in every row. It then builds four TableLayouts: A for the corner cell, B for the column headers,
 * C for row names and D for values, aligning them by measuring views. Clicking a header re-sorts
 * the rows by that column, and a repeat click on a multi-gate column steps to the next gate;
 * static fields such as tabela_x, gateNr and beepTest carry this state between the passes, the
 * sort code and the listeners.
 */
package com.ixvotra;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * RelativeLayout that owns the four tables and their paired scroll views; the data constructor
 * builds everything at once, and header clicks later rebuild the rows in place.
 */
class TableMainLayout extends RelativeLayout {
	
	/**
	 * A value of 2 switches the reading passes into level/lap mode through resultsTypeOption; any
	 * other value keeps numeric gate-time formatting.
	 */
	private int activityType = 0;
	
	String[] runnersListTimeStamps = null;
	ArrayList<Runner> runnersList= new ArrayList<Runner>();
	
	// Table Standard Size Multiplier
    int sizeMultiplier = 5;
    /**
     * Base width for the name column: table A's cell and every table C cell get a third of it, so
     * 320 gives 106 pixels.
     */
    int screenPixelWidth = 320;
    
    // Table data
    public static int tabela_x;
    /**
     * Number of input lines read, header included, set at the end of secondFileReading; like the
     * other statics here it is shared by every instance, so building a second layout overwrites
     * it.
     */
    public static int tabela_y;
    /**
     * First field of the header line, shown as the only cell of table A.
     */
    public static String sessions;
    
    /**
     * Highest gate count seen while reading rows; header padding is chosen from it, and level/lap
     * mode forces it to 1.
     */
    public static int globalMaxNrOfGates;
    /**
     * Gate count of the column most recently sorted by sortColumnByGate; the click listener wraps
     * gateNr at this count.
     */
    public static int globalNrOfGatesInColumn;
    /**
     * False while the constructor builds the first view, so rows keep file order and the rebuild
     * methods leave resizing to the constructor's own calls; it becomes true once construction
     * ends.
     */
    public static boolean isHeaderClick = false;
    /**
     * Index of the gate part used when sorting a multi-gate column; it returns to 0 when a
     * different column is clicked, when sorting by names or level/lap, and when it runs past the
     * column's gate count.
     */
    public static int gateNr = 0;
    
    /**
     * Largest per-column gate count over all raw file columns; Runner sizes its time arrays with
     * it.
     */
    int maxNumberOfGatesInAllColumns;
    /**
     * Gate count per raw file column, indexed like the header's fields; column 0 is capped at 1
     * after reading because it holds names.
     */
    int[] maxNumberOfGatesInColumn = null;
    /**
     * Field count of the header line; Runner refuses rows that have a different count.
     */
    int numberOfColumnsInFile;
    /**
     * Gate counts of only those columns that held a value other than "0", packed in file order;
     * componentBTableRow reads it by displayed column index to choose the gate label.
     */
    int[] maxNumberOfGatesInColumnNotEmpty = null;

 
	/**
	 * Pixel width of each displayed column: index 0 is the name column, and the rest are measured
	 * from table B's header cells so body cells line up under them.
	 */
	int[] headerCellsWidth;
	/**
	 * Unchanged copy of every input line, header first.
	 */
	ArrayList<String> linesReadFromCsvFile;

	// Components
	ArrayList<String> lines;
	Context context;
	/**
	 * When true, value cells in table D are coloured by comparing their last gate time with
	 * MainActivity.passFailBorderTime.
	 */
	boolean isSprintTest40;
	/**
	 * Set by secondFileReading when values are level/lap pairs; sorting then orders cells by level
	 * and lap instead of by number, and header padding follows the level/lap branch.
	 */
	public static boolean beepTest;
    public final String TAG = "TableMainLayout.java";

    /**
     * Holds the edit button; its id is what tables A and B are placed below.
     */
    LinearLayout headerButtons;
    Button headerEditButton;
    /**
     * A holds the corner cell, B the column header row, C the row names and D the values; B and D
     * share column widths, while C and D share row heights.
     */
    TableLayout tableA;
    TableLayout tableB;
    TableLayout tableC;
    TableLayout tableD;
    
    /**
     * The two horizontal views copy each other's x offset in onScrollChanged so headers and values
     * slide together.
     */
    HorizontalScrollView horizontalScrollViewB;
    HorizontalScrollView horizontalScrollViewD;
    /**
     * C and D copy each other's y offset so every row name stays beside its values.
     */
    ScrollView scrollViewC;
    ScrollView scrollViewD;
    
    String resultFilePath;
    /**
     * Becomes 1 when activityType is 2 and at least one data row was read; secondFileReading then
     * rewrites value cells as level/lap labels.
     */
    int resultsTypeOption = 0;
    /**
     * Column of the last header click, -1 until the first click, so the first click on any column
     * starts at gate 0.
     */
    int sortedColumn = -1;
	/**
	 * Rows currently shown in tables C and D, in display order.
	 */
	List<SampleObject> sampleObjects;

    /**
     * Creates an empty layout; the tables and scroll views stay null, and only the data
     * constructor builds them.
     */
    public TableMainLayout(Context context) {
		super(context);
	}

	/**
     * Builds the results table from the given lines.
     *  @param context
     *  @param list
     * @param isSprint40 
     */
	public TableMainLayout(Context context, List<String> list, int activityType, int layoutSizeMultiplier, int screenWidth, boolean isSprint40) {
		super(context);
        this.activityType = activityType;
        // Must be false while building so sampleObjects keeps file order and the rebuild helpers
        // skip the resizing done explicitly below.
        isHeaderClick=false;
        this.sizeMultiplier = layoutSizeMultiplier;
        this.screenPixelWidth = screenWidth;
        this.isSprintTest40 = isSprint40;
        this.context = context;

		// The first pass has to run before the second, because secondFileReading reads
		// maxNumberOfGatesInColumn and resultsTypeOption that it sets.
		firstFileReading(list);
		// Sets lines, tabela_x and the static gate fields that every step below depends on,
		// including the size of headerCellsWidth.
		secondFileReading(list);
		
        // Components
        headerCellsWidth = new int[tabela_x];

        // All views must exist before ids and tags are set; tags must be in place before any
        // scroll event because onScrollChanged reads them.
        initComponents();

        // Set Ids to components for later referencing
        setComponentsId();

        // Setting tag For Horizontal ScrollViews and Scroll Views
        setScrollViewAndHorizontalScrollViewTag();

        // Add HorizontalScrollView in TableMainLayout Per Row.
        // So you can Scroll on both Horizontal and Vertical way.
        horizontalScrollViewB.addView( tableB );
        // Table D sits in a horizontal view inside a vertical view so it scrolls both ways, while
        // B only scrolls sideways and C only up and down.
        scrollViewC.addView( tableC );
        scrollViewD.addView( horizontalScrollViewD );
        horizontalScrollViewD.addView( tableD );

        // Add table's to TableMainLayout.
        addComponentToMainLayout();

        // set Background Color of TableMainLayout.
        setBackgroundColor(Color.parseColor("#ff00192E"));

        // add the header row with click listener to Table A.
        addTableRowToTableA(1);

        // add the header row with click listeners to Table B.
        addTableRowToTableB(0);

        // The header calls above pass 1 to table A and 0 to table B, so nothing is highlighted:
        // only column 0 highlights A, and no B cell has index 0. Both header rows must exist here
        // because their heights are compared.
        resizeHeaderHeight();

        // Widths are read from the header cells before any body row exists, because the body
        // builders size each cell from headerCellsWidth.
        getTableRowHeaderCellWidth();

        // Column 0 while isHeaderClick is false keeps the rows in file order.
        generateTableC_AndTable_B(0);

        // Called directly because generateTableC_AndTable_B only resizes by itself once
        // isHeaderClick is true.
        resizeBodyTableRowHeight();
      
       // From here on, header clicks sort and the rebuild methods resize rows by themselves.
       isHeaderClick=true;

	}

	/**
	 * Turns lines into SampleObjects for the body, skipping the header line; after construction
	 * the lines are first sorted by the clicked column. Each object takes the first tabela_x
	 * fields of its line.
	 */
	List<SampleObject> sampleObjects(Context context, int column)
    {
    	List<SampleObject> sampleObjects = new ArrayList<TableMainLayout.SampleObject>();
        
        int stvrst=0;

        ArrayList<String> linesSorted = new ArrayList<String>();
        
        // One buffer serves every row; the SampleObject constructor copies its elements into its
        // own array, so later rows do not overwrite earlier ones.
        String poskus[] = new String[tabela_x];
        if(isHeaderClick)
        {
        	linesSorted=sortLinesByColumn(lines, column);
        }
        else
        {
        	linesSorted=lines;
        }
        for (int i = 0; i < linesSorted.size(); i++) {
        	
            String []splittedLines =  linesSorted.get(i).split(";");
            stvrst++;
            // stvrst equals 1 only for the first line, the header, which belongs to table B rather
            // than the body.
            if(stvrst!=1)
            {
            	for (int x = 0; x < tabela_x ; x++){
                    poskus[x] = splittedLines[x];
                }
                SampleObject sampleObject = new SampleObject(poskus);

                sampleObjects.add(sampleObject);
            }
            
            
        }
		return sampleObjects;
    }

    /**
     * Returns lines reordered by one column, with the header kept first and a trailing average row
     * kept last. It sorts the column's cell strings, then for each sorted value takes the first
     * unused line whose cell equals it, so rows with equal cells still each appear once.
     */
    private ArrayList<String> sortLinesByColumn(ArrayList<String> unsortedLines, int column) {
    	int i, j;
    	ArrayList<String> newLines = new ArrayList<String>();
    	newLines.add(unsortedLines.get(0));
    	int linesSize = unsortedLines.size();
    	if (unsortedLines.get(linesSize - 1).startsWith(".+.AveRaGe.+.")) linesSize--; // the average row stays last
    	String[] sortedArray =new String[linesSize];
    	// Slot 0 stands for the header and holds an empty string. It stays first in the string
    	// sort because it is the smallest string, and in the level/lap sort because it maps to
    	// -1/-1 and the object sort is stable. sortColumnByGate keeps it in place, and the
    	// matching loop skips it.
    	sortedArray[0] = "";
    	for(i=0;i<linesSize;i++)
    	{
    		if (i!=0)
    		{
	    		String[] splittedLines = unsortedLines.get(i).split(";");
	    		sortedArray[i]=splittedLines[column];
    		}
    	}
    	
    	// Column 0 (names) is sorted as strings and beep-test cells by level and lap; both restart
    	// the gate cycle at 0; other columns hold formatted times and are sorted numerically
    	// per gate.
    	if(column==0 || beepTest)
    	{
    		gateNr=0;
    		if (column == 0) Arrays.sort(sortedArray);
    		else Arrays.sort(sortedArray, new Comparator<String>() {
    			@Override
    			public int compare(String a, String b) {
    				// Cells that are not level labels map to -1/-1 and sort before every level;
    				// equal levels compare by lap, so Level(5/3) comes after Level(5/1) and before
    				// Level(6/0).
    				int[] ka = beepLevelLap(a);
    				int[] kb = beepLevelLap(b);
    				return ka[0] != kb[0] ? ka[0] - kb[0] : ka[1] - kb[1];
    			}
    		});
    	}
    	else
    	{
    		// Returns whole cell strings in sorted order, not single gate values, so the equality
    		// test against each line's cell below still matches.
    		sortedArray = sortColumnByGate(sortedArray, gateNr); 
    	}
    	
    	// Marks lines already placed so that duplicate cells are matched to different lines
    	// instead of the same line twice.
    	boolean []intSortedArray = new boolean[linesSize];
    	Arrays.fill(intSortedArray, false);
    	for(i=0;i<linesSize;i++)
    	{
    		if (i!=0)
    		{
	    		boolean done = false;
	    		for(j=0;j<linesSize;j++)
	    		{
	    			String[] splittedLines = unsortedLines.get(j).split(";");
	    			if(sortedArray[i].equals(splittedLines[column]) && !done && intSortedArray[j] == false)
	    			{
	    				newLines.add(unsortedLines.get(j));
	    				intSortedArray[j] = true;
	    				break;
	    			}
	    		}
    		}
    	}
    	// Re-appends the average row that was left out of the sort; linesSize is smaller than the
    	// list only when that row was found.
    	if (linesSize < unsortedLines.size()) newLines.add(unsortedLines.get(linesSize));
		return newLines;
	}

    /**
     * Reads level and lap back out of a label built by secondFileReading: "Level(5/3)
     * VO2max(34.0)" yields the text between index 6 and the first ')', "5/3", and returns {5, 3}.
     * Any other cell returns {-1, -1}.
     */
    private static int[] beepLevelLap(String cell) {
    	if (!cell.startsWith("Level(")) return new int[] {-1, -1};
    	String[] parts = cell.substring(6, cell.indexOf(')')).split("/");
    	return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }
    
	/**
	 * Sorts a column of formatted cells by one gate, where each cell may hold several values
	 * joined with " -- ". Cells with the full gate count use part gateNr and others use their
	 * first part. The values are parsed, sorted from index 1 on, formatted again and matched back
	 * to the first unused cell with the same text, so the result holds whole cells in ascending
	 * order of the chosen gate.
	 */
	private String[] sortColumnByGate(String[] gateLines, int gateNr) {
		int i, j;
		ArrayList<String>newLines = new ArrayList<String>();
		int linesSize = gateLines.length;
    	String[] sortedArray =new String[linesSize];
    	
    	// Find out how many gates are really in column
		int nrOfGatesInColumn = 1;
		for(i=0;i<linesSize;i++)
		{
			String[] splittedLines = gateLines[i].split(" -- ");
			if(splittedLines.length > nrOfGatesInColumn)
			{
				nrOfGatesInColumn =splittedLines.length;
			}
		}
		// Saved for the click listener, which wraps gateNr at this count.
		globalNrOfGatesInColumn = nrOfGatesInColumn;
    	for(i=0;i<linesSize;i++)
    	{
    		String[] splittedLines = gateLines[i].split(" -- ");
    		if(splittedLines.length == nrOfGatesInColumn && !(nrOfGatesInColumn == 1))
        	{
        		// A click may have moved gateNr past this column's gates; both the parameter and
        		// the static field wrap to 0 here, so later clicks continue from the first gate.
        		if(gateNr >= splittedLines.length)
        		{
        			TableMainLayout.gateNr = 0;
        			gateNr = 0;
        		}
        		sortedArray[i]=splittedLines[gateNr];
        	}
        	else
        	{
        		// Single-gate columns and cells with fewer parts, such as the blank " ", are
        		// ranked by their first part.
        		sortedArray[i]=splittedLines[0];
        	}
    	}
		
    	double [] sortedArrayDoubles = new double [sortedArray.length];
    	double [] newthing = new double [sortedArray.length];
    	String [] sortedArrayTest =  new String [sortedArray.length];
		
    	for(i=0;i<sortedArray.length;i++)
    	{
    		// Empty strings map to 999999 and blank " " cells to 888888, so both sort after
    		// ordinary times; the two values stay apart so that each is turned back into its own
    		// string after sorting.
    		if(sortedArray[i].equals(""))
    		{
    			sortedArrayDoubles[i] = 999999;
    			newthing[i] = 999999;
    		}
    		else if(sortedArray[i].equals(" "))
    		{
    			sortedArrayDoubles[i] = 888888;
    			newthing[i] = 999999;
    		}
    		else
    		{
	    		// Locale-formatted cells may use a comma as the decimal separator, so it is
	    		// swapped for a point before parsing: "12,34" gives 12.34.
	    		sortedArrayTest[i] = sortedArray[i].replace(",", ".");
	    		sortedArrayDoubles[i] = Double.parseDouble(sortedArrayTest[i]);
	    		newthing[i] = Double.parseDouble(sortedArrayTest[i]);
    		}
    	}
    	
    	// Sort every value except the first one, which belongs to the header row
    	double[] subArrayDoubles = new double[sortedArrayDoubles.length-1];
    	for(i=0;i<subArrayDoubles.length;i++)
    	{
    		subArrayDoubles[i] = sortedArrayDoubles[i+1];
    	}
    	// Ascending order from index 1: the values 12.34, 11.90 and the blank 888888 become 11.90,
    	// 12.34, 888888.
    	Arrays.sort(subArrayDoubles);
    	for(i=0;i<subArrayDoubles.length;i++)
    	{
    		sortedArrayDoubles[i+1] = subArrayDoubles[i];
    	}
    	
    	DecimalFormat df = new DecimalFormat("0.00");
    	for(i=0;i<sortedArray.length;i++)
    	{
    		if (sortedArrayDoubles[i] == 999999.0)
    		{
    			sortedArrayTest[i] = "";
    		}
        	else if(sortedArrayDoubles[i] == 888888)
    		{
    			sortedArrayTest[i] = " ";
    		}
    		else
    		{
    			// Formatted with a comma so it compares equal to cells whose points are turned
    			// into commas below, whichever separator the locale produced.
    			sortedArrayTest[i] = df.format(sortedArrayDoubles[i]).replace(".", ",");
    		}
    	}
    	
    	sortedArray=sortedArrayTest;
    	
    	boolean []intSortedArray = new boolean[linesSize];
    	Arrays.fill(intSortedArray, false);
    	for(i=0;i<linesSize;i++)
    	{
    		boolean done = false;
    		for(j=0;j<linesSize;j++)
    		{
    			String[] splittedLines = gateLines[j].split(" -- ");
    			if(splittedLines.length == nrOfGatesInColumn && !(nrOfGatesInColumn == 1))
    			{
    				// Both sides use commas here, so with gateNr 0 the cell "11.90 -- 14.20"
    				// matches the sorted value "11,90"; the first unused match wins, so equal
    				// times claim different cells.
    				if(sortedArray[i].equals(splittedLines[gateNr].replace(".", ",")) && !done && intSortedArray[j] == false)
        			{
        				newLines.add(gateLines[j]);
        				intSortedArray[j] = true;
        				break;
        			}
    			}
    			else if(sortedArray[i].equals(splittedLines[0].replace(".", ",")) && !done && intSortedArray[j] == false)
    			{
    				newLines.add(gateLines[j]);
    				intSortedArray[j] = true;
    				break;
    			}
    		}
    	}
    	
    	String []newArrayFromList = newLines.toArray(new String[newLines.size()]);
		return newArrayFromList;
	}
/** Initialize Components to their default. */
    private void initComponents() {

        // The scroll views created below are the inner classes that copy their partner's offset,
        // so these objects must exist before tags and ids are applied.
        headerButtons = new LinearLayout(context);

        headerEditButton = new Button(context);

        tableA = new TableLayout( context );
        tableB = new TableLayout( context );
        tableC = new TableLayout( context );
        tableD = new TableLayout( context );

        //  Here you can Customize MyHorizontalScrollView
        horizontalScrollViewB = new MyHorizontalScrollView( context);

        //  Here you can Customize MyHorizontalScrollView
        horizontalScrollViewD = new MyHorizontalScrollView( context);

        //  Here you can Customize MyScrollView
        scrollViewC = new MyScrollView( context );

        //  Here you can Customize MyScrollView
        scrollViewD = new MyScrollView( context );

        //set Background for Table A - Header cell.
        tableA.setBackgroundColor(Color.parseColor("#ff00192E"));

        //set Background for HorizontalScrollViewB - Header cells.
        horizontalScrollViewB.setBackgroundColor(Color.parseColor("#ff00192E"));
    }

    /** Set Id to components for Later references. */
    private void setComponentsId() {
        // The RelativeLayout rules in addComponentToMainLayout position views through these ids,
        // so every id used there has to be set here first and be distinct.
        headerButtons.setId(101);
        headerEditButton.setId(102);

        tableA.setId(1);
        horizontalScrollViewB.setId(2);
        scrollViewC.setId(3);
        scrollViewD.setId(4);
    }

    /** Set scroll view and horizontal scroll view tag. */
    private void setScrollViewAndHorizontalScrollViewTag() {
        // onScrollChanged compares these exact strings, ignoring case, to choose the partner to
        // move, so a renamed tag must change there as well; they must be set before any scroll
        // event, since the tag is read as a String.
        horizontalScrollViewB.setTag("horizontal scroll view b");
        horizontalScrollViewD.setTag("horizontal scroll view d");
        scrollViewC.setTag("scroll view c");
        scrollViewD.setTag("scroll view d");
    }

    /** Add TableA (session header), TableB (column headers), TableC (row names) and TableD (row values) to TableMainLayout. */
    private void addComponentToMainLayout() {

        RelativeLayout.LayoutParams headerEditButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerEditButton.setLayoutParams(headerEditButtonParams);
        headerEditButton.setText("EDIT");
        headerEditButton.setTextColor(Color.parseColor("#ff000000"));
        headerEditButton.setBackgroundResource(R.drawable.button_yellow_str);
        // RelativeLayout.LayoutParams componentA_params : Below the header buttons
        RelativeLayout.LayoutParams componentA_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The four rule sets form a two-by-two grid: A at top left, B to its right, C under A, and
        // D right of C and under B; BELOW and RIGHT_OF resolve through the ids set in
        // setComponentsId.
        componentA_params.addRule(RelativeLayout.BELOW, headerButtons.getId());

        // RelativeLayout.LayoutParams componentB_Params : Below the header buttons and Right to TableA
        RelativeLayout.LayoutParams componentB_Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        componentB_Params.addRule(RelativeLayout.BELOW, headerButtons.getId());
        componentB_Params.addRule(RelativeLayout.RIGHT_OF, tableA.getId());

        // RelativeLayout.LayoutParams componentC_Params : Under TableA
        RelativeLayout.LayoutParams componentC_Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        componentC_Params.addRule(RelativeLayout.BELOW, tableA.getId());

        // RelativeLayout.LayoutParams componentD_Params : Right to TableC and Under TableB
        RelativeLayout.LayoutParams componentD_Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        componentD_Params.addRule(RelativeLayout.RIGHT_OF, scrollViewC.getId());
        componentD_Params.addRule(RelativeLayout.BELOW, horizontalScrollViewB.getId());
        
        headerButtons.addView(headerEditButton);

        // add tableA to TableMainLayout
        addView(tableA, componentA_params);
        // add HorizontalScrollViewB, Here includes TableB to TableMainLayout
        addView(horizontalScrollViewB, componentB_Params);
        // add TableC to TableMainLayout
        addView(scrollViewC, componentC_Params);
        // add ScrollView_D, Here includes TableD to TableMainLayout
        addView(scrollViewD, componentD_Params);
    }

    /**
     * Replaces table A's only row; column 0 draws the corner cell in the highlighted style.
     */
    private void addTableRowToTableA(int column){
        tableA.removeAllViews();
        tableA.addView( componentATableRow(column) );
    }

    /**
     * Replaces table B's header row. After construction it also re-matches header heights and
     * re-reads column widths, because a gate label such as " [2]" can change a cell's width and
     * the body rebuild that follows uses those widths.
     */
    private void addTableRowToTableB(int column){
        tableB.removeAllViews();
        tableB.addView( componentBTableRow(column) );

        if( isHeaderClick ){
            resizeHeaderHeight();
            getTableRowHeaderCellWidth();
        }
    }

    /**
     * Builds the corner cell from sessions, a third of screenPixelWidth wide, which matches the
     * width table C uses for names; clicking it sorts by column 0, the row names.
     */
    TableRow componentATableRow(int column){
        TableRow componentATableRow = new TableRow( context );

        TableRow.LayoutParams componentCTextView_TV_Params = new TableRow.LayoutParams((int) (screenPixelWidth / 3),TableRow.LayoutParams.MATCH_PARENT);
        componentCTextView_TV_Params.setMargins(0, 0, 5, 0);

        TextView componentCTextView_TV;
        if(column==0)
        {
        	componentCTextView_TV = headerTextViewSort(sessions,1);
        }
        else
        {
        	componentCTextView_TV = headerTextView(sessions, 1);
        }
        // Text size is three times sizeMultiplier in sp, so the default 5 gives 15sp; every table
        // cell uses the same rule.
        componentCTextView_TV.setTextSize(TypedValue.COMPLEX_UNIT_SP,3*sizeMultiplier);
        componentCTextView_TV.setTextColor(Color.parseColor("#ff000000"));
        componentCTextView_TV.setOnClickListener(new MyOnClickListener(0));

        componentATableRow.addView( componentCTextView_TV, componentCTextView_TV_Params );

        return componentATableRow;
    }

    /**
     * Builds one header cell for each displayed column after the name column, labelled from the
     * header in lines, with listeners that carry the column index x+1. The clicked column is
     * highlighted, and in multi-gate columns it also shows the gate number being sorted by.
     */
    TableRow componentBTableRow( int column ){
        TableRow componentBTableRow = new TableRow( context );

        int headerFieldLength = tabela_x;

        TableRow.LayoutParams componentBTextView_TV_Params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.MATCH_PARENT);
        componentBTextView_TV_Params.setMargins(0, 0, 2, 0);
		// lines.get(0) is the header after blank columns were dropped, so its fields match
		// tabela_x.
		String splittedLine[] = lines.get(0).split(";");
		for (int x = 0; x < headerFieldLength - 1 ; x++ ){

            TextView componentBTextView_TV;
            if(x+1 == column)
            {
            	// For columns with more gates, show (" [x]") -- mark for chosen gate
            	if(maxNumberOfGatesInColumnNotEmpty[column] == 1)
            	{
            		componentBTextView_TV = headerTextViewSort(splittedLine[x + 1], 2);
            	}
            	else if(maxNumberOfGatesInColumnNotEmpty[column] == gateNr)
            	{
            		// A gateNr equal to the gate count is past the last gate; sortColumnByGate,
            		// which runs after this row is built, wraps it to 0, so the label already
            		// shows [1].
            		componentBTextView_TV = headerTextViewSort(splittedLine[x + 1] + " [1]", 2);
            	}
            	else
            	{
            		// Shown counting from 1: gateNr 1 gives " [2]".
            		componentBTextView_TV = headerTextViewSort(splittedLine[x + 1] + " [" + (gateNr + 1) + "]", 2);
            	}
            }
            else
            {
            	componentBTextView_TV =headerTextView(splittedLine[x+1], 2);
            }
            componentBTextView_TV.setTextSize(TypedValue.COMPLEX_UNIT_SP,3*sizeMultiplier);
            componentBTextView_TV.setTextColor(Color.parseColor("#ff000000"));
            componentBTextView_TV.setLayoutParams(componentBTextView_TV_Params);

            componentBTableRow.addView( componentBTextView_TV );
            // x+1 matches field positions in the split lines, where field 0 is the row name.
            componentBTextView_TV.setOnClickListener(new MyOnClickListener( x+1 ));
            componentBTextView_TV.setOnLongClickListener(new MyOnLongClickListener( x+1 ));
        }

        return componentBTableRow;
    }

    /**
     * Rebuilds tables C and D together row by row from sampleObjects, so both always hold the same
     * number of rows in the same order; resizeBodyTableRowHeight relies on that when it pairs rows
     * by index.
     */
    private void generateTableC_AndTable_B(int column){
    	
    	sampleObjects = sampleObjects(context, column);
    	
    	tableC.removeAllViews();
        tableD.removeAllViews();
        TableRow componentCTableRow;
        TableRow componentDTableRow;

        for( SampleObject sampleObject : sampleObjects ) {

            // A row whose name is the average marker is drawn in the average style, labelled AVG
            // TIMES in place of its name.
            if(sampleObject.header[0].equals(".+.AveRaGe.+.")){
                componentCTableRow = tableRowForTableC( sampleObject , true );
                componentDTableRow = taleRowForTableD(sampleObject, true);
            }else {
                componentCTableRow = tableRowForTableC(sampleObject, false);
                componentDTableRow = taleRowForTableD(sampleObject, false);
            }

            componentCTableRow.setBackgroundColor( Color.parseColor("#ff00192E"));
            componentDTableRow.setBackgroundColor( Color.parseColor("#ff00192E"));

            tableC.addView(componentCTableRow);
            tableD.addView(componentDTableRow);

        }
        
        // The rows were recreated, so their heights are matched again; during construction the
        // constructor does this itself.
        if(isHeaderClick){
            resizeBodyTableRowHeight();
        }
    }

    /**
     * TableC Components.
     * @param sampleObject : Items of TableC Components Element
     * @return TableRow to TableC
     * */
    TableRow tableRowForTableC( SampleObject sampleObject ,boolean isAvg ){

        // The width comes from headerCellsWidth[0], which equals table A's cell, so names line up
        // under the corner cell.
        TableRow.LayoutParams componentCTextView_TV_Params = new TableRow.LayoutParams( headerCellsWidth[0] ,TableRow.LayoutParams.MATCH_PARENT);
        componentCTextView_TV_Params.setMargins(0, 2, 5, 0);

        TableRow tableRowForTableC = new TableRow( context );

        TextView x;
        if( isAvg ){
            x = averageTextView("AVG TIMES");
        }else {
            x = bodyTextView(sampleObject.header[0], false);
        }
        x.setTextSize(TypedValue.COMPLEX_UNIT_SP, 3*sizeMultiplier);
        x.setTextColor(Color.parseColor("#ff000000"));
        tableRowForTableC.addView(x, componentCTextView_TV_Params);

        return tableRowForTableC;
    }

    /** TableD Components.
     * @param sampleObject : Items of TableD Component Element
     * @return TableRow to TableD */
    TableRow taleRowForTableD(SampleObject sampleObject ,boolean isAvg){

        TableRow componentDTableRow = new TableRow( context );

        // Holds the value fields, that is every field except the row name.
        String glavnaTabela[] = new String [tabela_x - 1];

        for (int x =0;x < sampleObject.header.length - 1; x++) {
            glavnaTabela[x] = sampleObject.header[x+1];
        }

        String info[] = glavnaTabela ;

        // The cell count follows table B's header row, so table B must be built before any body
        // row, and each D row gets exactly one cell per header cell.
        int loopCount = ((TableRow) tableB.getChildAt(0)).getChildCount();

        for (int x = 0; x < loopCount; x++ ){

            // Each value cell takes the measured width of the header cell above it.
            TableRow.LayoutParams componentDTextView_TV_Params = new TableRow.LayoutParams( headerCellsWidth[x + 1] ,TableRow.LayoutParams.MATCH_PARENT);
            componentDTextView_TV_Params.setMargins(0, 2, 2, 0);

            TextView x2;

            if( isAvg ){
                x2 = averageTextView(info[x]);
            }else{
                x2 = bodyTextView(info[x], true);
            }

            x2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 3*sizeMultiplier);
            x2.setTextColor(Color.parseColor("#ff000000"));
            componentDTableRow.addView(x2, componentDTextView_TV_Params);

        }

        return componentDTableRow;
    }

    /** Table Body Elements Style
     * @param text (String) : Value You want to Display in Table Cell Element
     * @return A TextView With Style*/
    TextView bodyTextView(String text, boolean isDasboard ){
        // Styles one body cell; isDasboard is true for table D values. In sprint mode those cells
        // turn red when their last gate time is at or over MainActivity.passFailBorderTime and
        // green below it; all other cells are cyan, one line high and cut with an ellipsis.
        TextView bodyTV = new TextView( context );

        // customize body TextView
        if(isSprintTest40 && isDasboard)
        {
        	int time = getIntTime(text);	
        	if(time >= MainActivity.passFailBorderTime)
        		bodyTV.setBackgroundColor(Color.RED);
        	else
        		bodyTV.setBackgroundColor(Color.GREEN);
        }
        else
        {
	        bodyTV.setBackgroundColor(Color.CYAN);
	        bodyTV.setSingleLine();
	        bodyTV.setEllipsize(TextUtils.TruncateAt.END);
        }
        bodyTV.setText( text );
        bodyTV.setGravity( Gravity.CENTER );
        bodyTV.setPadding(5, 5, 5, 5);
        return bodyTV;
    }
    
    // Obtain time from the last gate value in the text
   private int getIntTime(String text) 
    {
    	// Takes the part after the last "--", strips every non-digit and multiplies by ten: "12.34
    	// -- 13.05" gives "1305" and then 13050. Empty and single-space cells give 0, and so does
    	// a part that cannot be parsed as an int, whose NumberFormatException is caught here.
    	int time = 0;
    	try 
    	{		
    		if(!text.equals("") && !(text.equals(" ")))
    		{
				time = Integer.parseInt((text.split("--")[text.split("--").length-1].replaceAll("\\D+",""))) * 10;
    		}
		} 
    	catch (NumberFormatException e) 
    	{
    		D.showlog("NFE");
		}
		return time;
	}
    
	/**
	 * Style for every cell of the average row in tables C and D; unlike body cells it has no
	 * single-line limit and no pass/fail colouring.
	 */
	TextView averageTextView( String text ){

        TextView averageTV = new TextView( context );

        // customize body TextView
        averageTV.setBackgroundColor( Color.parseColor("#ff359aff"));

        averageTV.setText(text);

        averageTV.setGravity( Gravity.CENTER);

        averageTV.setPadding(5, 5, 5,5);

        return averageTV;
    }
	
	// header cell view
	TextView headerTextView(String text, int tableNumber){

		// Plain header cell. Table A's cell (tableNumber 1) gets narrow fixed padding, while B
		// cells get side padding chosen from globalMaxNrOfGates: 70 when it is 3; otherwise 60 for
		// 4 or in level/lap mode, 85 for 5 and 25 for the rest. Body widths are copied from these
		// header widths, so this padding is what gives multi-gate columns room for their joined
		// values.
		TextView headerTextViewX = new TextView(context);

        // customize headerTextView you want
		headerTextViewX.setBackgroundColor(Color.YELLOW);
		headerTextViewX.setText(text);

		headerTextViewX.setGravity(Gravity.CENTER);

		if(tableNumber == 1)
        {
			headerTextViewX.setPadding(15, 5, 15, 5);
		}
        else
        {

           	if(globalMaxNrOfGates == 3){
                headerTextViewX.setPadding(70, 5, 70, 5);
            }else if (globalMaxNrOfGates != 4 && !(beepTest)){
            	if(globalMaxNrOfGates == 5){
            		headerTextViewX.setPadding(85, 5, 85, 5);
            	}else {
            		headerTextViewX.setPadding(25, 5, 25, 5);
            	}
        	}
            else {
                headerTextViewX.setPadding(60, 5, 60, 5);
            }
	
        }

		return headerTextViewX;
    }
	
	// header cell view of the sorted column
    TextView headerTextViewSort(String text, int tableNumber) 
    {
		// Highlighted header cell for the sorted column; it follows the same padding rules as
		// headerTextView, so highlighting changes the colour but not the padding.
		TextView headerTextViewX = new TextView(context);

        // Customize headerTextView you want
		headerTextViewX.setBackgroundColor(Color.parseColor("#ff359aff"));
		headerTextViewX.setText(text);

		headerTextViewX.setGravity(Gravity.CENTER);

		if(tableNumber == 1)
        {
			headerTextViewX.setPadding(15, 5, 15, 5);
		}
        else
        {

		     if(globalMaxNrOfGates == 3)
	    	 {
		    	headerTextViewX.setPadding(70, 5, 70, 5);
		     }
        	 else if (globalMaxNrOfGates != 4 && !(beepTest))
        	 {
        		 if(globalMaxNrOfGates == 5)
        		 {
            		headerTextViewX.setPadding(85, 5, 85, 5);
        		 }
        		 else
        		 {
        			headerTextViewX.setPadding(25, 5, 25, 5);
        		 }
        	 }
			 else
			 {
        			headerTextViewX.setPadding(60, 5, 60, 5);
        	 }
		}
		return headerTextViewX;
	}
	
	// match header row heights of TableA and TableB
	void resizeHeaderHeight() 
	{ 
		// Measures both header rows and raises the shorter one to the taller one's height, so B's
		// header row lines up with A's corner cell.
		TableRow productNameHeaderTableRow = (TableRow) tableA.getChildAt(0);
		TableRow productInfoTableRow = (TableRow) tableB.getChildAt(0);
	    
		// get row heights
		int rowAHeight = viewHeight(productNameHeaderTableRow);
		int rowBHeight = viewHeight(productInfoTableRow);
	    
		TableRow productInfoHeader = (rowAHeight < rowBHeight) ?  productNameHeaderTableRow : productInfoTableRow ;
		
		// get highest and match layout
		int highestHeight = (rowAHeight > rowBHeight) ? rowAHeight : rowBHeight ;
		
		matchLayoutHeight(productInfoHeader,highestHeight );
	}
	    
	//Get TableRow Column Header Cell Width of TableHeaderB
	void getTableRowHeaderCellWidth() {
	    
		// Fills headerCellsWidth: index 0 with the same third of screenPixelWidth as table A's
		// cell, and index x with the measured width of table B's header cell x-1. The loop runs
		// one plus the B cell count times, which equals tabela_x, the array's length.
		int tableAChildCount = ((TableRow) tableA.getChildAt(0)).getChildCount();
		int tableBChildCount = ((TableRow) tableB.getChildAt(0)).getChildCount();
	
		for( int x = 0; x < (tableAChildCount + tableBChildCount); x++ ){
	
			if( x == 0 ){
				headerCellsWidth[x] = (int) (screenPixelWidth/3);
			}else{
				headerCellsWidth[x] = viewWidth( ((TableRow) tableB.getChildAt(0)).getChildAt( x-1 ) );
			}
	
		}
	}
	    
	//Resize TableC TableRow Height and TableRow Height both are same.
	void resizeBodyTableRowHeight() {    
	    // Pairs row x of table C with row x of table D and raises the shorter one to the taller
	    // height, so names and values stay on the same line.
	    int tableC_ChildCount = tableC.getChildCount();
	    
	    for( int x = 0; x < tableC_ChildCount; x++ ){
	    
	        TableRow productNameHeaderTableRow = (TableRow) tableC.getChildAt(x);
	        TableRow productInfoTableRow = (TableRow) tableD.getChildAt(x);
	    
	        // get row heights
	        int rowAHeight = viewHeight(productNameHeaderTableRow);
	        int rowBHeight = viewHeight(productInfoTableRow);
	    
	        TableRow longestLayout = (rowAHeight < rowBHeight) ?  productNameHeaderTableRow : productInfoTableRow ;
	        // get highest and match layout
	        int highestHeight = (rowAHeight > rowBHeight) ? rowAHeight : rowBHeight ;
	    
	        matchLayoutHeight(longestLayout, highestHeight);
	    }
	}

    /**
     * Sets one cell's layout height to the target minus its vertical margins: a target of 60 with
     * margins 2 and 0 gives 58. A single-cell row has its only cell changed; a wider row has only
     * its first cell that is not the tallest changed, and the other cells were created with
     * MATCH_PARENT height.
     */
    private void matchLayoutHeight(TableRow tableRow, int height){

        int tableRowChildCount = tableRow.getChildCount();

        // if a TableRow has only 1 child
        if( tableRow.getChildCount() == 1 ){

            View view = tableRow.getChildAt(0);
            TableRow.LayoutParams params = (TableRow.LayoutParams) view.getLayoutParams();
            params.height = height - (params.bottomMargin + params.topMargin);

            return ;
        }

        // if a TableRow has more than 1 child
        for( int x = 0; x < tableRowChildCount; x++ ){

            View view = tableRow.getChildAt(x);

            TableRow.LayoutParams params = (TableRow.LayoutParams) view.getLayoutParams();

            if ( !isTheHeighestLayout(tableRow,x) ) {

                params.height = height - (params.bottomMargin + params.topMargin);

                return ;
            }
        }
    }

    /** Check if this view has Highest Height. */
    private boolean isTheHeighestLayout(TableRow tableRow, int layoutPosition){

        // Measures each cell and keeps the index of the first one with the greatest height; ties
        // keep the earlier index because the test is strictly less-than. When every cell measures
        // 0 the index stays -1, so every position returns false.
        int tableRowChildCount = tableRow.getChildCount();
        int heighestViewPosition = -1;
        int viewHeight = 0;

        for( int x = 0; x < tableRowChildCount; x++ ){
            View view = tableRow.getChildAt(x);
            int height = viewHeight(view);

            if (viewHeight < height) {
                heighestViewPosition = x;
                viewHeight = height;
            }
        }

        return (heighestViewPosition == layoutPosition);
    }

    /** Read the height of a View. */
    private int viewHeight(View view){
        // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so this returns the natural size the
        // content asks for, available before the layout is drawn.
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

    /** Read the Width of a View. */
    private int viewWidth(View view){
        // Same unconstrained measure as viewHeight, giving the width the text and padding need.
        view.measure(0, 0);
        return view.getMeasuredWidth();
    }

    /** Custom HorizontalScrollView */
    class MyHorizontalScrollView extends HorizontalScrollView{

        public MyHorizontalScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt)
        {
            // The tag tells which view of the pair this is, and the other one is moved to the same
            // x. Moving it calls back here only if its offset changes, and it already matches, so
            // the two views do not bounce back and forth.
            if( ((String) getTag()).equalsIgnoreCase("horizontal scroll view b") )
            {
                //scroll header B and Table Data D.
                horizontalScrollViewD.scrollTo(l, 0);
            }
            else
            {
                //scroll data D and Header B.
                horizontalScrollViewB.scrollTo(l, 0);
            }
        }
    }

    /** Custom ScrollView */
    class MyScrollView extends ScrollView{

        public MyScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt)
        {
            // The same pairing for vertical offsets: C drives D and D drives C.
            if( ((String) getTag()).equalsIgnoreCase("scroll view c") )
            {
                // scroll list D and list C.
                scrollViewD.scrollTo(0, t);
            }
            else
            {
                // scroll list C and list D.
                scrollViewC.scrollTo(0, t);
            }
        }
    }

    /** Listener Classes. */
    class MyOnClickListener implements View.OnClickListener{

        /**
         * Column this header cell sorts by: 0 for table A's corner cell, or the field index for
         * table B cells.
         */
        private int column;

        public MyOnClickListener(int column)
        {
            this.column = column;
        }

        @Override
        public void onClick(View v) {
        	// A repeat click on the same column, when the last sort found several gates, moves to
        	// the next gate and wraps after the last: with 3 gates, gateNr 2 goes back to 0.
        	if(!(globalNrOfGatesInColumn == 1) && column == sortedColumn)
        	{
	        	if(gateNr == globalNrOfGatesInColumn-1)
	        	{
	        		gateNr = 0;
	        	}
	        	else
	        	{
	        		gateNr++;
	        	}
        	}
        	else gateNr = 0; // a newly clicked column starts at its first gate
        	// The header rows are rebuilt before the body so that the new widths are already in
        	// headerCellsWidth when the body cells are sized.
        	sortedColumn = column;
        	
            addTableRowToTableA(column);
            addTableRowToTableB(column);
            generateTableC_AndTable_B(column);
            
        }
    }

    class MyOnLongClickListener implements View.OnLongClickListener{

        private int column;

        public MyOnLongClickListener(int column)
        {
            this.column = column;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long click, so the click listener does not fire for the
            // same press.
            return true;
        }

    }

    /**
     * First pass over the raw lines. From the header it takes the field count, and from each data
     * line the number of '/'-separated parts per column and whether a column holds anything other
     * than "0". For example, header "S;R1;R2" and row "Ann;1234/1300;0" give
     * maxNumberOfGatesInColumn {1, 2, 1}, and because R2 only holds "0",
     * maxNumberOfGatesInColumnNotEmpty {1, 2}.
     */
    private void firstFileReading(List<String> list) {
    	
    	 linesReadFromCsvFile = new ArrayList<String>();

         // Read lines and count gates per column
         int x;
         int y;
         int headerFieldLength = 0;
         
         String line = list.get(0);
         // Counting semicolons, unlike split, keeps trailing empty fields: "S;R1;" still counts 3
         // fields.
         headerFieldLength = line.length() - line.replace(";", "").length() + 1;
         numberOfColumnsInFile=headerFieldLength;
         linesReadFromCsvFile.add(line);
       
         maxNumberOfGatesInColumn = new int[headerFieldLength];

         // count of columns holding values
         int countFilledColumns = 0;
         boolean [] notEmptyColumnsInFile= new boolean [headerFieldLength];
         
         Arrays.fill(maxNumberOfGatesInColumn, 1);
         Arrays.fill(notEmptyColumnsInFile, false);
         
         
         for (x=1 ; x<list.size() ; x++) 
         {
             line = list.get(x);
             // The -1 limit keeps trailing empty fields, so index y stays valid up to the header's
             // count; each data line needs at least that many fields.
             String[] splittedLines =  line.split(";", -1);
             
             for(y=0; y<headerFieldLength; y++)
             {
            	 // Runs of slashes collapse to one so an empty gate between them is not counted:
            	 // "12//13" counts as 2 parts, not 3.
            	 while(splittedLines[y].contains("//"))
	             {
            		 splittedLines[y] = splittedLines[y].replace("//", "/");
	             }
            	 
                 if( (splittedLines[y].split("/").length) > maxNumberOfGatesInColumn[y] )
                 {
                	 maxNumberOfGatesInColumn[y] = splittedLines[y].split("/").length;
                 }
                 
                 if(!splittedLines[y].equals("0") && !notEmptyColumnsInFile[y])
                 {
                 	notEmptyColumnsInFile[y]=true;
                 	countFilledColumns++;
              	 }
                 // resultsTypeOption is set only inside this loop, so it stays 0 when the list has
                 // no data line or the header has no field.
                 if ( activityType == 2) {
                     resultsTypeOption = 1;
                 }
                 
             }
             linesReadFromCsvFile.add(line);
         }
         
         // Column 0 holds row names, which may contain '/', so it is never treated as a multi-gate
         // column.
         if(maxNumberOfGatesInColumn[0] > 1)
         {
        	 maxNumberOfGatesInColumn[0] = 1;
         }
         maxNumberOfGatesInColumnNotEmpty = new int[countFilledColumns];
         countFilledColumns = 0;
         for(x=0; x<notEmptyColumnsInFile.length; x++ )
         {
         	if(notEmptyColumnsInFile[x])
         	{
         		maxNumberOfGatesInColumnNotEmpty[countFilledColumns] = maxNumberOfGatesInColumn[x];
         		countFilledColumns++;
         	}
         }
         // maxNumberOfGatesInAllColumns starts at the int default 0 and ends at the largest
         // per-column count, which is at least 1 because every count started at 1.
         for (int i = 0; i < maxNumberOfGatesInColumn.length; i++) {
        	 if(maxNumberOfGatesInAllColumns < maxNumberOfGatesInColumn[i])
        	 {
        		 maxNumberOfGatesInAllColumns = maxNumberOfGatesInColumn[i];
        	 }
         }
	}
		
	/**
	 * Second pass: rewrites each data line as display text and stores it in lines. Numbers are
	 * divided by 100 with two decimals, multi-gate cells are joined with " -- ", zeros and cells
	 * with the wrong gate count become a single space, and in level/lap mode value cells become
	 * labels. Columns blank in every data row are then removed from every line, header included,
	 * and tabela_x, tabela_y and globalMaxNrOfGates are set.
	 */
	private void secondFileReading(List<String> list) {
		
		int numberOfGates=0;
        int maxNumberOfGates=0;
        int x;
        // The statics are reset here so that a new layout does not inherit the gate index or the
        // level/lap mode of an earlier one.
        gateNr = 0;
        DecimalFormat df = new DecimalFormat("0.00");
        int steviloStolpcev = 0;
        int steviloVrst = 0;
        beepTest = false;

        	
        	// From every line, split line by semicolon ';' which is attribute for columns
        	lines = new ArrayList<String>();
        	
        	for(int ii=0; ii<list.size(); ii++)
        	{
        		String line = list.get(ii);
        		steviloVrst++;
        		if(steviloVrst == 1)
        		{
        			// Counted as in the first pass, so trailing empty fields count too; this count
        			// sizes testna below.
        			steviloStolpcev = line.length() - line.replace(";", "").length() + 1;
        			String []sessionName=line.split(";");
        			// The header's first field becomes the corner label.
        			sessions=sessionName[0];
        			
        		}
        		else if ( steviloVrst == 2 )
                {
        			// Check gates in the first data row
                    String []newLines = line.split(";");
                    // Takes the gate count from this row's non-"0" cells; each such cell
                    // overwrites numberOfGates, so the last one decides.
                    for (x = 1 ; x < newLines.length ; x++) {

                        if( !(newLines[x].equals("0"))) {
                            if (newLines[x].contains("/")) {
                                while (newLines[x].contains("//")) {
                                    newLines[x] = newLines[x].replace("//", "/");
                                }
                                numberOfGates = newLines[x].split("/").length;
                            } else {
                                numberOfGates = 1;
                            }
                        }
                    }
                }
        		
        		// Check if there are more than one gate in a column
                if ( numberOfGates == 0 && !(steviloStolpcev == 1) ){
                    // Runs whenever numberOfGates is still 0, including on the header line right
                    // after its field count is known, where a field that is not "0" already sets
                    // the count (1 unless it contains '/'). The line's last field is not scanned
                    // here.
                    String []newLines = line.split(";");
                    for (x = 1 ; x < newLines.length -1 ; x++) {

                        if( !(newLines[x].equals("0"))) {
                            if (newLines[x].contains("/")) {
                                while (newLines[x].contains("//")) {
                                    newLines[x] = newLines[x].replace("//", "/");
                                }
                                numberOfGates = newLines[x].split("/").length;

                            } else {
                                numberOfGates = 1;
                            }
                        }
                    }
                }

                
                if(numberOfGates>maxNumberOfGates)
                {
                    maxNumberOfGates=numberOfGates;
                }
                
                // Format the cell times of data rows
            	
            	if(steviloVrst != 1)
            	{
            		
            		String[] splittedLine = line.split(";");
            		String[] splittedLineNew = new String[splittedLine.length];
            		String novaVrsta = "";
            		
            		for(x=0; x<splittedLine.length; x++)
            		{
            		// In level/lap mode each value cell "L/P" becomes "Level(L/P)   VO2max(v)"
            		// with v from calculateVO2MAX, so "5/3" gives "Level(5/3)   VO2max(34.0)".
            		// Each value cell must then be two integers joined by '/'. maxNumberOfGates is
            		// forced back to 1 after each row's comparison, so the last data row decides
            		// its final value.
            		if ( resultsTypeOption == 1 && x!=0 )
                    {
                        beepTest = true;
                        maxNumberOfGates = 1;
            			 // Option for Sprint Beep test
                        int level = Integer.parseInt(splittedLine[x].split("/")[0]);
                        int lap = Integer.parseInt(splittedLine[x].split("/")[1]);
                        String VO2MAX = calculateVO2MAX(level, lap);
                        splittedLine[x] = "Level(" + level + "/" + lap + ")" + "   VO2max(" + VO2MAX + ")";
                    }
            			
            			
            			
            			
                     	// Sized by the raw column's gate count; x still refers to raw file columns
                     	// because no column has been dropped yet.
                     	double splittedCellInteger[] = new double[maxNumberOfGatesInColumn[x]];
                     	
                     	
                     		// Multi-gate branch: "1234//1300" collapses to "1234/1300", and a
                     		// leading '/' is dropped, so "/1234/1300" also splits into two parts.
                     		if(splittedLine[x].contains("/") && x!=0 && !(beepTest))
                     		{
                     		
                     			while(splittedLine[x].contains("//"))
                 			 {
                     				splittedLine[x] = splittedLine[x].replace("//", "/");
                 			 }
                 			
                     			if(splittedLine[x].startsWith("/"))
                     			{
                     				splittedLine[x] = splittedLine[x].substring(1);
                     			}
                     		
                     		
                     			String[] splittedCell = splittedLine[x].split("/");
                     			
                     			splittedLineNew[x] = "";
                     			// Among cells containing '/', only those with the column's full
                     			// part count are shown, and the rest become a blank. With a
                     			// maximum of 2, "1234/1300" gives "12.34 -- 13.00"; DecimalFormat
                     			// follows the default locale, so the separator may be a comma.
                     			if(maxNumberOfGatesInColumn[x] != splittedCell.length)
                     			{
                     				splittedLineNew[x] = " ";
                     			}
                     			else
                     			{
                     				for(int y = 0; y<maxNumberOfGatesInColumn[x]; y++)
                         			{
                         				splittedCellInteger[y] = Double.parseDouble(splittedCell[y]) / 100.00;
                         				if(y==0)
                         				{
                         					splittedLineNew[x] += df.format(splittedCellInteger[y]);
                         				}
                         				else
                         				{
                         					splittedLineNew[x] += " -- " + df.format(splittedCellInteger[y]);
                         				}
                         			}
                     			}
                     			
                     			
                     		}
                     		else if((!(splittedLine[x].contains("/")) && x!=0) || beepTest)
                     		{
                     			// Slash-free cells: "0" means no result and becomes a blank, a
                     			// level/lap label is kept as built above, and anything else is
                     			// scaled, so "987" gives "9.87".
                     			if(splittedLine[x].equals("0"))
                     			{
                     				splittedLineNew[x] = " ";
                     			}
                     			else
                     			{
                     				if(beepTest)
                     				{
                     					splittedLineNew[x] =  splittedLine[x];
                     				}
                     				else
                     				{
	                     				splittedCellInteger[0] =  Double.parseDouble(splittedLine[x]) / 100.00;
	                     				splittedLineNew[x] = df.format(splittedCellInteger[0]);
                     				}
                     			}
                     		}
            			// Field 0, the name, is copied raw; every other field is taken from its
            			// formatted form.
            			if(x==0)
            			{
            				 novaVrsta += splittedLine[x];
            			}
            			else
            			{
            				 novaVrsta += ";"+splittedLineNew[x];
            			}
                     
        			}
                    line = novaVrsta;
            		
            	}
        		lines.add(line);
        		
        	}
        	
        	
        	// Drop all columns where all values are empty
			boolean []testna = new boolean[steviloStolpcev];

			Arrays.fill(testna, false);
			

			// testna[y] becomes true when any data row has something other than a single space in
			// field y. The header is skipped, so a column whose values are all blank is removed
			// even though its header has a name.
			for(x=1; x<lines.size(); x++)
			{
				String[] cells = lines.get(x).split(";");
				for(int y=0; y<cells.length;y++)
				{
					if(!(cells[y].equals(" ")) && testna[y]==false)
					{
						testna[y]=true;
					}
				}
			}
		
			steviloStolpcev=0;
        	
        	for(x=0; x<testna.length;x++)
        	{
        		if(testna[x]==true)
        		{
        			steviloStolpcev++;
        		}
        	}
        	
        	// Rebuilds every line, header included, from the kept fields only: with column 1 blank
        	// everywhere, "Ann; ;12.34" becomes "Ann;12.34" and "S;R1;R2" becomes "S;R2".
        	ArrayList<String> vmesniList = new ArrayList<String>();
        	String novaVrsta;
        	
        	for(x=0; x<lines.size(); x++)
        	{
        		novaVrsta="";
        				
        		String[] cells = lines.get(x).split(";");
        		for(int j=0;j<cells.length;j++)
        		{
        			if(testna[j]==true)
        			{
        				if(j==0)
        				{
        					novaVrsta = novaVrsta+cells[j];
        				}
        				else
        				{
        					novaVrsta = novaVrsta+ ";" +cells[j];
        				}
        			}
        		}
        			novaVrsta.replaceAll(",", ".");        		

        			vmesniList.add(novaVrsta);
        			
        	}
        	
        	lines = vmesniList;
        	
        	// tabela_x stays at least 1, which headerCellsWidth needs because index 0 is always
        	// written for table A's cell.
        	if(steviloStolpcev==0)
        	{
        		steviloStolpcev=1;
        	}

        // tabela_x is the number of displayed columns, name column included; headerCellsWidth,
        // SampleObject arrays and the header builder are all sized from it.
        tabela_x=steviloStolpcev;
        tabela_y=steviloVrst;
        
        globalMaxNrOfGates=maxNumberOfGates;
		
	}

    /** Object Class for TableMainLayout. */
    class SampleObject
    {
        /**
         * Sized from the static tabela_x when the object is created; the constructor copies the
         * given fields so the caller may reuse its array, and that array must not be longer than
         * tabela_x.
         */
        String[] header = new String[tabela_x];

        public SampleObject(String[] header)
        {
            for (int x = 0; x < header.length ; x++)
            {
                this.header[x] = header[x];
            }
        }
    }

    /**
     * Looks up a text label from a level and a lap. The level is shifted by one into shuttle.
     * Shuttles 1 to 3 give one label whatever the lap, 4 to 16 pick a value by lap with a "> "
     * label past the last listed lap, 17 to 23 give fixed range labels, and anything else gives an
     * empty string. For level 4, lap 3: shuttle 5 and lap case 3 give "30.6".
     */
    public static String calculateVO2MAX(int level, int lap)
    {
    	String vo2max = "";
    	int shuttle = level + 1;
    	
    	switch (shuttle) { 
        case 1:  
            vo2max = "< 26.8";
        	break; 
        case 2:  
            vo2max = "< 26.8"; 
        	break; 
        case 3:  
        	vo2max = "< 26.8"; 
        	break; 
        case 4:  
            // Laps are listed from 1; a lap of 0, a negative lap or one past the listed laps falls
            // to the default label.
            switch (lap) {
            	case 1:  
            		vo2max = "< 26.8";
            		break;
            	case 2:  
                	vo2max = "26.8"; 
                	break; 
                case 3:  
                	vo2max = "27.2"; 
                	break; 
                case 4:  
                	vo2max = "27.6"; 
                	break; 
                case 5:  
                	vo2max = "28.0"; 
                	break; 
                case 6:  
                	vo2max = "28.3"; 
                	break; 
                case 7:  
                	vo2max = "28.7"; 
                	break; 
                case 8:  
                	vo2max = "29.1"; 
                	break; 
                case 9:  
                	vo2max = "29.5"; 
                	break; 
                default:  
                	vo2max = "> 29.5"; 
                	break;
            }
            break;
        case 5:  
        	switch (lap) {
        		case 1:  
            		vo2max = "29.8";
            		break;
            	case 2:  
                	vo2max = "30.2"; 
                	break; 
                case 3:  
                	vo2max = "30.6"; 
                	break; 
                case 4:  
                	vo2max = "31.0"; 
                	break; 
                case 5:  
                	vo2max = "31.4"; 
                	break; 
                case 6:  
                	vo2max = "31.8"; 
                	break; 
                case 7:  
                	vo2max = "32.1"; 
                	break; 
                case 8:  
                	vo2max = "32.5"; 
                	break; 
                case 9:  
                	vo2max = "32.9"; 
                	break; 
                default:  
                	vo2max = "> 32.9"; 
                	break;
            }
        	break; 
        case 6:  
        	switch (lap) {
        		case 1:  
            		vo2max = "33.3";
            		break;
            	case 2:  
                	vo2max = "33.6"; 
                	break; 
                case 3:  
                	vo2max = "34.0"; 
                	break; 
                case 4:  
                	vo2max = "34.3"; 
                	break; 
                case 5:  
                	vo2max = "34.7"; 
                	break; 
                case 6:  
                	vo2max = "35.0"; 
                	break; 
                case 7:  
                	vo2max = "35.4"; 
                	break; 
                case 8:  
                	vo2max = "35.7"; 
                	break; 
                case 9:  
                	vo2max = "36.1"; 
                	break; 
                case 10:  
                	vo2max = "36.4"; 
                	break; 
                default:  
                	vo2max = "> 36.4"; 
                	break;
                }
        	break; 
        case 7:  
        	switch (lap) {
        		case 1:  
            		vo2max = "36.8";
            		break;
            	case 2:  
                	vo2max = "37.1"; 
                	break; 
                case 3:  
                	vo2max = "37.5"; 
                	break; 
                case 4:  
                	vo2max = "37.8"; 
                	break; 
                case 5:  
                	vo2max = "38.2"; 
                	break; 
                case 6:  
                	vo2max = "38.5"; 
                	break; 
                case 7:  
                	vo2max = "38.9"; 
                	break; 
                case 8:  
                	vo2max = "39.2"; 
                	break; 
                case 9:  
                	vo2max = "39.6"; 
                	break; 
                case 10:  
                	vo2max = "39.9"; 
                	break; 
                default:  
                	vo2max = "> 39.9"; 
                	break;
                }
        	break; 
        case 8:  
        	switch (lap) {
        		case 1:  
            		vo2max = "40.2";
            		break;
            	case 2:  
                	vo2max = "40.5"; 
                	break; 
                case 3:  
                	vo2max = "40.8"; 
                	break; 
                case 4:  
                	vo2max = "41.1"; 
                	break; 
                case 5:  
                	vo2max = "41.5"; 
                	break; 
                case 6:  
                	vo2max = "41.8"; 
                	break; 
                case 7:  
                	vo2max = "42.1"; 
                	break; 
                case 8:  
                	vo2max = "42.4"; 
                	break; 
                case 9:  
                	vo2max = "42.7"; 
                	break; 
                case 10:  
                	vo2max = "43.0"; 
                	break; 
                case 11:  
                	vo2max = "43.3";
                	break;
                default:   
                	vo2max = "> 43.3";
                	break;
                }
    		break; 
        case 9:  
        	switch (lap) {
        		case 1:  
            		vo2max = "43.6";
            		break;
            	case 2:  
                	vo2max = "43.9"; 
                	break; 
                case 3:  
                	vo2max = "44.2"; 
                	break; 
                case 4:  
                	vo2max = "44.5"; 
                	break; 
                case 5:  
                	vo2max = "44.9"; 
                	break; 
                case 6:  
                	vo2max = "45.2"; 
                	break; 
                case 7:  
                	vo2max = "45.5"; 
                	break; 
                case 8:  
                	vo2max = "45.8"; 
                	break; 
                case 9:  
                	vo2max = "46.1"; 
                	break; 
                case 10:  
                	vo2max = "46.4"; 
                	break; 
                case 11:  
                	vo2max = "46.8";
                	break;
                default:   
                	vo2max = "> 46.8";
                	break;
                }
        	break; 
        case 10:  
        	switch (lap) {
        		case 1:  
            		vo2max = "47.1";
            		break;
            	case 2:  
                	vo2max = "47.4"; 
                	break; 
                case 3:  
                	vo2max = "47.7"; 
                	break; 
                case 4:  
                	vo2max = "48.0"; 
                	break; 
                case 5:  
                	vo2max = "48.4"; 
                	break; 
                case 6:  
                	vo2max = "48.7"; 
                	break; 
                case 7:  
                	vo2max = "49.0"; 
                	break; 
                case 8:  
                	vo2max = "49.3"; 
                	break; 
                case 9:  
                	vo2max = "49.6"; 
                	break; 
                case 10:  
                	vo2max = "49.9"; 
                	break; 
                case 11:  
                	vo2max = "50.2";
                	break;
                default:   
                	vo2max = "> 50.2";
                	break;
                }
        	break; 
        case 11:  
        	switch (lap) {
        		case 1:  
            		vo2max = "50.5";
            		break;
            	case 2:  
                	vo2max = "50.8"; 
                	break; 
                case 3:  
                	vo2max = "51.1"; 
                	break; 
                case 4:  
                	vo2max = "51.4"; 
                	break; 
                case 5:  
                	vo2max = "51.7"; 
                	break; 
                case 6:  
                	vo2max = "51.9"; 
                	break; 
                case 7:  
                	vo2max = "52.2"; 
                	break; 
                case 8:  
                	vo2max = "52.5"; 
                	break; 
                case 9:  
                	vo2max = "52.8"; 
                	break; 
                case 10:  
                	vo2max = "53.1"; 
                	break; 
                case 11:  
                	vo2max = "53.4";
                	break;
                case 12:  
                	vo2max = "53.7";
                	break;
                default:   
                	vo2max = "> 53.7";
                	break;
                }
        	break; 
        case 12:  
        	switch (lap) {
        		case 1:  
            		vo2max = "54.0";
            		break;
            	case 2:  
                	vo2max = "54.3"; 
                	break; 
                case 3:  
                	vo2max = "54.6"; 
                	break; 
                case 4:  
                	vo2max = "54.8"; 
                	break; 
                case 5:  
                	vo2max = "55.1"; 
                	break; 
                case 6:  
                	vo2max = "55.4"; 
                	break; 
                case 7:  
                	vo2max = "55.7"; 
                	break; 
                case 8:  
                	vo2max = "56.0"; 
                	break; 
                case 9:  
                	vo2max = "56.3"; 
                	break; 
                case 10:  
                	vo2max = "56.5"; 
                	break;
                case 11:  
                	vo2max = "56.8"; 
                	break;
                case 12:  
                	vo2max = "57.1";
                	break;
                default:   
                	vo2max = "> 57.1";
                	break;
            }
        	break; 
        case 13:  
        	switch (lap) {
        		case 1:  
            		vo2max = "57.4";
            		break;
            	case 2:  
                	vo2max = "57.6"; 
                	break; 
                case 3:  
                	vo2max = "57.9"; 
                	break; 
                case 4:  
                	vo2max = "58.2"; 
                	break; 
                case 5:  
                	vo2max = "58.5"; 
                	break; 
                case 6:  
                	vo2max = "58.7"; 
                	break; 
                case 7:  
                	vo2max = "59.0"; 
                	break; 
                case 8:  
                	vo2max = "59.3"; 
                	break; 
                case 9:  
                	vo2max = "59.6"; 
                	break; 
                case 10:  
                	vo2max = "59.8"; 
                	break;
                case 11:  
                	vo2max = "60.1"; 
                	break;
                case 12:  
                	vo2max = "60.4";
                	break;
                case 13:  
                	vo2max = "60.6";
                	break;
                default:   
                	vo2max = "> 60.6";
                	break;
            }
        	break; 
        case 14:  
        	switch (lap) {
        		case 1:  
            		vo2max = "60.9";
            		break;
            	case 2:  
                	vo2max = "61.1"; 
                	break; 
                case 3:  
                	vo2max = "61.4"; 
                	break; 
                case 4:  
                	vo2max = "61.7"; 
                	break; 
                case 5:  
                	vo2max = "62.0"; 
                	break; 
                case 6:  
                	vo2max = "62.2"; 
                	break; 
                case 7:  
                	vo2max = "62.5"; 
                	break; 
                case 8:  
                	vo2max = "62.7"; 
                	break; 
                case 9:  
                	vo2max = "63.0"; 
                	break; 
                case 10:  
                	vo2max = "63.2"; 
                	break;
                case 11:  
                	vo2max = "63.5"; 
                	break;
                case 12:  
                	vo2max = "63.8";
                	break;
                case 13:  
                	vo2max = "64.0";
                	break;
                default:   
                	vo2max = "> 64.0";
                	break;
            }
        	break; 
        case 15:  
        	switch (lap) {
        		case 1:  
            		vo2max = "64.3";
            		break;
            	case 2:  
                	vo2max = "64.6"; 
                	break; 
                case 3:  
                	vo2max = "64.9"; 
                	break; 
                case 4:  
                	vo2max = "65.1"; 
                	break; 
                case 5:  
                	vo2max = "65.4"; 
                	break; 
                case 6:  
                	vo2max = "65.6"; 
                	break; 
                case 7:  
                	vo2max = "65.9"; 
                	break; 
                case 8:  
                	vo2max = "66.2"; 
                	break; 
                case 9:  
                	vo2max = "66.5"; 
                	break; 
                case 10:  
                	vo2max = "66.7"; 
                	break;
                case 11:  
                	vo2max = "66.9"; 
                	break;
                case 12:  
                	vo2max = "67.2";
                	break;
                case 13:  
                	vo2max = "67.5";
                	break;
                default:   
                	vo2max = "> 67.5";
                	break;
            }
        	break; 
        case 16:  
        	switch (lap) {
        		case 1:  
            		vo2max = "67.8";
            		break;
            	case 2:  
                	vo2max = "68.0"; 
                	break; 
                case 3:  
                	vo2max = "68.3"; 
                	break; 
                case 4:  
                	vo2max = "68.5"; 
                	break; 
                case 5:  
                	vo2max = "68.8"; 
                	break; 
                case 6:  
                	vo2max = "69.0"; 
                	break; 
                case 7:  
                	vo2max = "69.3"; 
                	break; 
                case 8:  
                	vo2max = "69.5"; 
                	break; 
                case 9:  
                	vo2max = "69.7"; 
                	break; 
                case 10:  
                	vo2max = "69.9"; 
                	break;
                case 11:  
                	vo2max = "70.2"; 
                	break;
                case 12:  
                	vo2max = "70.5";
                	break;
                case 13:  
                	vo2max = "70.7";
                	break;
                case 14:  
                	vo2max = "70.9";
                	break;
                default:   
                	vo2max = "> 70.9";
                	break;
            }
        	break; 
        case 17:  
            // From this shuttle on the lap is ignored, and each shuttle maps to a single range
            // label.
            vo2max = "> 70.9, < 74.4";
        	break; 
        case 18:  
            vo2max = "> 74.4, < 77.9";
        	break; 
        case 19:  
            vo2max = "> 77.9, < 81.3";
           	break; 
        case 20:  
            vo2max = "> 81.3, < 84.8";
            break; 
        case 21:  
            vo2max = "> 84.8, < 88.2";
            break; 
        case 22:  
            vo2max = "> 88.2";
            break; 
        case 23:  
        	vo2max = "> 88.2";
            break; 
        // A level below 0 or above 22 gives an empty label, which secondFileReading still wraps,
        // producing "VO2max()".
        default:   
            vo2max = "";
            break;
        }
    	
		return vo2max;
    	

	}

	/**
	 * Parses one raw line into a name and a grid of gate times divided by 100, padding short cells
	 * with zero gates. It reads the per-column counts set by firstFileReading, so it can only be
	 * built after that pass.
	 */
	class Runner {
        public int id; 
        public String name;
        /**
         * times[c][g]: c is the file column minus one, since the name field is not stored, and g
         * is the gate index, up to maxNumberOfGatesInAllColumns.
         */
        public double [][] times;
        
        public Runner(String allValues, int i) {
        
        	String []splittedValues = allValues.split(";");
        	
        	// If number of cells i each line is not equals to first line, there is an error
        	// in data, so we do not display it, and display toast message to user about it
        	if ( splittedValues.length != numberOfColumnsInFile)
        	{
        		// On a field-count mismatch only the toast is shown; name and times keep their
        		// default null and id keeps 0.
        		makeToast("File could not be read...");
        	}
        	else
        	{
        	
	        	name = splittedValues[0];
	        	id = i;
	        	
	        	int [] newArray = new int [] {splittedValues.length -1, maxNumberOfGatesInAllColumns};
	        	times = new double [newArray[0]][newArray[1]];
	        	
	        	for(i=1; i<splittedValues.length; i++)
	        	{
	        		while(splittedValues[i].contains("//"))
		             {
	        			splittedValues[i] = splittedValues[i].replace("//", "/");
		             }
	        		// A cell starting with '/' gets a leading "0" so its first gate reads as zero:
	        		// "/1300" becomes "0/1300".
	        		if(splittedValues[i].substring(0, 1).equals("/"))
	        		{
	        			splittedValues[i] = "0"+splittedValues[i];
	        		}
	        		
	        		// A non-zero cell with fewer parts than its column's maximum is padded with
	        		// "/0" up to the count across all columns: in a 3-gate column with an overall
	        		// maximum of 3, "1200/1300" becomes "1200/1300/0".
	        		if((splittedValues[i].split("/").length < maxNumberOfGatesInColumn[i]) && !(splittedValues[i].equals("0")))
	        		{
		        		for(int j=(splittedValues[i].split("/").length); j<maxNumberOfGatesInAllColumns; j++)
		        		{
		        			splittedValues[i] = splittedValues[i] + "/0";
		        		}
	        		}
	        		
	        		// A plain "0" becomes one zero per gate: with an overall maximum of 3,
	        		// "0/0/0".
	        		if(splittedValues[i].equals("0"))
	        		{
	        			for(int j=0; j<maxNumberOfGatesInAllColumns-1; j++)
		        		{
		        			splittedValues[i] = splittedValues[i] + "/0";
		        		}
	        		}
	        		String[] splittedGateTimes = splittedValues[i].split("/");
	        		for(int j=0; j<splittedGateTimes.length; j++)
	        		{
	        			// Values are divided by 100, so "1234" is stored as 12.34.
	        			times[i-1][j] = Double.parseDouble(splittedGateTimes[j]) / 100.00;
	        		}
	        		
	        	}
        	}
        }
        
        public String getName(int i){
            return name; 
        }
        /**
         * Returns the gate times of one value column; columnNumber is the file column minus one.
         */
        public double[] getColumnTimes(int j, int columnNumber)
        {
        	 return times[columnNumber]; 
        }
        
        public double getGateTimeInColumn(int j,int columnNumber, int gateNumber)
        {
        	 return times[columnNumber][gateNumber];
        }
        
        /**
         * Number of value columns, one less than the header's field count.
         */
        public int getResultArrayLength(int j){
            return times.length; 
        }
        
        private void makeToast(String Message){
            // Shows the message through the outer layout's context.
            Toast.makeText(context,Message,Toast.LENGTH_SHORT).show();
        }
        
    }

}
