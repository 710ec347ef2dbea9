package com.at;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ATDbHelper extends SQLiteOpenHelper {
	
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "com.at.db";

	private static final String AT_TABLE_NAME = "tb_waitTask";

	
	static final String ID  = "_id";	
    static final String URL = "url";	 
    static final String TIME_STAMPS  = "time_stamps";
    
    private static final String[] COLUMNS = {ID,URL,TIME_STAMPS};
    /**
     * Matches on the _id column, so deleteUrl removes exactly one row by its id.
     */
    private static final String WHERE_ID = ID + "=?";
    /**
     * Oldest timestamp first, so deleteUrls removes the oldest tasks and getHitTimestamp counts
     * rows in that order.
     */
    private static final String ORDER_BY = TIME_STAMPS+" ASC";
    	
	public ATDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);		
	}
	
	
	private static final String AT_TABLE_CREATE = 	
									"CREATE TABLE IF NOT EXISTS "+AT_TABLE_NAME+" (" +				
									TIME_STAMPS+" INTEGER NOT NULL , " +
									URL+" TEXT NOT NULL , " +				
											ID+" INTEGER PRIMARY KEY " +				
									");";
				
	//Table creation
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(AT_TABLE_CREATE);
	}
	
	//UPGRADE
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	//Insert a url to the wait list
	public boolean insertUrl(String url){		
		return insertUrl(new ATTagOperation(url));
	}
	
	/**
	 * The row id passed to insert is never checked, so true only means no exception was thrown.
	 */
	public boolean insertUrl(ATTagOperation atObj){		
		try
        {
			//Get an instance of the database
        	SQLiteDatabase ctldb = this.getWritableDatabase();	
        	//Insert to the table
        	ctldb.insert (AT_TABLE_NAME, null, atObj.getContentValue(ATTagOperation.VALUES_ALL));	
        	return true;
        }
        catch (Exception e)
        {
        	return false;
        }			
	}
	
	//delete the row with the given id
	public boolean deleteUrl(int id){
		try
        {         	
        	SQLiteDatabase ctldb = this.getWritableDatabase();            	
        	ctldb.delete (AT_TABLE_NAME, WHERE_ID, new String[]{Integer.toString(id)});
        	return true;
        }
        catch (Exception e)
        {
        	return false;
        }
		
	}
	
	//delete nbToDel rows 
	public boolean deleteUrls(int nbToDel){		
		SQLiteDatabase ctldb = this.getReadableDatabase();		
		Cursor c = null;
		
		try
	    {
			//Get a cursor on the database
	    	c = ctldb.query(AT_TABLE_NAME,COLUMNS,null,null,null,null,ORDER_BY);     
		    //check that we got something
		    if(c != null){			    	
		    	if(c.getCount() > 0){
		    		//Move to the first row
			        c.moveToFirst();
			        int i=1;
	                // Deletes the first nbToDel rows in timestamp order. Zero or a negative count
	                // deletes nothing, and a count above the row total deletes every row. Each row
	                // is deleted by id while the cursor is still open.
	                do	{		                	
	                	//As long as we haven't deleted the number of row the user requested, and that there's something to delete 
	                	if(i <= nbToDel){
	                		//Delete the current row
	                		this.deleteUrl(c.getInt(0));
	                	}
			          	i++;			          	
			      // Loop until we reach the end of the Cursor
			      // or until we deleted all the rows wanted
	                }while(c.moveToNext() && i<=nbToDel);	
		    	}
		    	c.close();
		    }
		    // True once the query ran; the results of the individual deleteUrl calls are not
		    // checked.
		    return true;
			    
	    }
	    catch (Exception e)
	    {
	    	if (c != null){
	    		c.close();
	    	}
	    	return false;
	    }	
		
	}

	public boolean isOpen(){
		
		// getReadableDatabase opens the database if needed, so this reports the state after that
		// open.
		SQLiteDatabase ctldb = this.getReadableDatabase();	
		return ctldb.isOpen();
	
	}
	
	 public ArrayList<ATTagOperation> getWaitTask(){	   		
	   		SQLiteDatabase ctldb = this.getReadableDatabase();	
	   		Cursor c = null;
	   		ArrayList<ATTagOperation> result = new ArrayList<ATTagOperation>();
			
		    try
		    {
		    	c = ctldb.query(AT_TABLE_NAME,COLUMNS,null,null,null,null,ORDER_BY);   	    
			    //Check that we got something
			    if (c != null) {
			    	if(c.getCount() > 0){
				          //Move to the first row
				          c.moveToFirst();
				         
				          do	{		                	
				        	  // Column indexes follow COLUMNS: 0 is _id, 1 is url, 2 is
				        	  // time_stamps.
				        	  result.add(new ATTagOperation(c.getString(1),c.getInt(0),c.getLong(2)));				        	  		        	 
				          // Loop until we reach the end of the Cursor
				          } while (c.moveToNext());	 
						
			    	}
				    	c.close();				    	
				}
			    
			}
		    catch (Exception e)
		    {
		    	
		    }
		    
			finally
	          {
	              if (c != null) {
	                  c.close();
	              }
	                
	          }
	     
			// Never null: empty on an empty table, and on an exception it holds the rows read so
			// far.
			return result;
	   	   
	  }	
	
	 
	//Close the database
	 public boolean closedb(){
		 try
		    {		         	
		    	// This may open the database only to close it again.
		    	SQLiteDatabase ctldb = this.getWritableDatabase();    
		   		ctldb.close();  		
		   		return true;  
		    }
		    catch (Exception e)
		    {
		    	
		    	return false;
		    }	
	 }
	
	 //Print the database records
	 public void outPrintRecord() {
	       
		 SQLiteDatabase ctldb = this.getReadableDatabase();		
		 Cursor c = null;
		    try
		    {
		    	// No ORDER_BY here, so rows print in whatever order SQLite returns them.
		    	c = ctldb.query(AT_TABLE_NAME, COLUMNS, null, null, null, null, null);
		                        
			    //Check that we got something
			    if (c != null && c.getCount() > 0) {
			          //Move to the first row
			          c.moveToFirst ();
			          do {
			            System.out.println("ID="+c.getString(0)+"\nUrl="+ c.getString(1)+"\nTimestamp ? ="+c.getString(2));
			          } while (c.moveToNext ());        
			    }         
			    c.close();
			}
		    catch (Exception e)
		    {
		    }	    
	    }
	 
	 //Get the number of waiting tasks
	 public int getCount(){
		 SQLiteDatabase ctldb = this.getReadableDatabase();		
		 Cursor c = null;
		 int result = 0;
		    try
		    {
		    	c = ctldb.query(AT_TABLE_NAME,COLUMNS,null,null,null,null,ORDER_BY);   
		        //Check that we got something
			    if(c != null){			    	
			    	if(c.getCount() > 0){		    		
				        result = c.getCount();			          		          
				     }
			    	c.close();
			    }				  
				    	
			}
		    catch (Exception e)
		    {
		    	
		    }
			finally
	          {
	              if (c != null) {
	                  c.close();
	              }
	                
	          }
	     
			// Zero for an empty table or on any exception.
			return result;
	 }
	 
	//Get the timestamp of the task at the given 1-based row
	 public String getHitTimestamp(int ligne){
		 SQLiteDatabase ctldb = this.getReadableDatabase();		
		 Cursor c = null;
		 String timestamp = null;
		    try
		    {
		    	c = ctldb.query(AT_TABLE_NAME,COLUMNS,null,null,null,null,ORDER_BY);   
		        //Check that we got something
			    if(c != null){			    	
			    	if(c.getCount() > 0){
			    		//Move to the first row
				        c.moveToFirst();
				        int i=1;
		                // ligne is 1-based and the loop stops after that row. For ligne=3 it reads
		                // rows 1 to 3 and returns the third-oldest timestamp. Values below 1 or
		                // above the row count return null.
		                do	{		                	
		                	if(i == ligne){
		                		timestamp = c.getString(2);
		                	}
				          	i++;			          	
				      // Loop until we reach the end of the Cursor
				      // or until we reached the requested row
		                }while(c.moveToNext() && i<=ligne);
			    	}
			    	c.close();				  
				    	
			}
			}
		    catch (Exception e)
		    {
		    	if (c != null) {
		    		c.close();
		    	}
		    	return null;
		    }	    		    
			return timestamp;
			
	 }
}
