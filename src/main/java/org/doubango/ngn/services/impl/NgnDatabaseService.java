/*
 * Owns the app's local SQLite database. The constructor builds a helper from a fixed file name, a
 * schema version and a table list, and getSQLiteDatabase forwards every caller to that helper. The
 * schema covers contacts and organisation units, user groups, chat messages and a latest-message
 * table, drafts, chat rooms and their members, presence statuses, group files, push messages,
 * accidents and tasks. start and stop only log, so the database is reachable as soon as the object
 * exists, and two public constants hold the default presence rows for user_status.
 */
package org.doubango.ngn.services.impl;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.services.INgnDatabaseService;
import org.doubango.ngn.utils.NgnDataBaseHelper;

public class NgnDatabaseService extends NgnBaseService implements INgnDatabaseService{
	private static final String TAG = NgnDatabaseService.class.getCanonicalName();
	/**
	 * The file name and the version below are passed to the helper together and are shared by
	 * every instance of this service.
	 */
	private static final String DATABASE_NAME = "acrophone.db";
	private static final int DATABASE_VERSION = 23;
	
	/**
	 * Created once in the constructor and not replaced anywhere in this class. getSQLiteDatabase
	 * dereferences it, so a subclass that reassigns this protected field must keep it non-null.
	 */
	protected NgnDataBaseHelper mNgnDataBaseHelper;
	
	/**
	 * Each entry pairs a table name with its column and key definitions in SQL column syntax,
	 * sixteen tables in all, and the whole array goes to the helper. Tables keyed by `INTEGER
	 * PRIMARY KEY` let SQLite assign the id when an insert leaves it out, as the user_status
	 * defaults do. The bigint keys in tables such as last_message or uc_room are not rowid
	 * aliases, so SQLite never fills them in, and draft_message has no key at all. SQLite does not
	 * enforce varchar lengths, so they do not cap the stored text.
	 */
	private final String[][] mCreateTableSt = {
			{"ucmember","`id` INTEGER PRIMARY KEY" +
					",`memberID` bigint(20)" +
					",`memberName` varchar(64)" +
					",`username` varchar(64)" +
					",`uc` varchar(10)" +
					",`jid` varchar(64)" +
					",`officeTel` varchar(20)" +
					",`homeTel` varchar(20)" +
					",`mobile1` varchar(20)" +
					",`mobile2` varchar(20)" +
					",`officeAddr` varchar(255)" +
					",`homeAddr` varchar(255)" +
					",`email` varchar(64)" +
					",`fax` varchar(20)" +
					",`department` varchar(255)" +
					",`unit` varchar(255)" +
					",`duty` varchar(255)" +
					",`gender` varchar(255)" +
					",`birth` varchar(10)" +
					",`pinyin` varchar(64)" +
					",`pinyinShort` varchar(20)" +
					",`ringPath` varchar(255)" +
					",`imagePath` varchar(255)" +
					",`nick` varchar(100)" +
					",`note` text" +
					",`ucOutFlag` tinyint(4)" +
					",`officeTelOutFlag` tinyint(4)" +
					",`homeTelOutFlag` tinyint(4)" +
					",`mobile1OutFlag` tinyint(4)" +
					",`mobile2OutFlag` tinyint(4)" +
					",`avatarurl` varchar(255)" +
					",`subreason` varchar(255)" +
					",`substatus` varchar(255)" +
					",`subwaiting` int(10)" +
					",`isunit` int(10)" +
					",`unitparentid` bigint(10)" +
					",`unitlevelnum` tinyint(3)" +
					",`unitordernum` smallint(5)" +
					",`imageFlag` varchar(255)" +
					",`imageM` varchar(255)" +
					",`imageL` varchar(255)" +
					",`imageS` varchar(255)"}

			,{"ucusergroup","`groupID` bigint(20)" +
					",`groupName` varchar(255)" +
					",`username` varchar(64)" +
					",`auth` tinyint(4)" +
					",`ringPath` varchar(255)" +
					",`createTime` varchar(20)" +
					",`editTime` varchar(20)" +
					",PRIMARY KEY (`groupID`)"}

			,{"ucmemberring","`id` integer PRIMARY KEY autoincrement" +//autoincrement自增
					",`username` varchar(64)" +
					",`ringId` varchar(5)"}
		
			,{"ucgroupmember","`id` bigint(20)" +
					",`groupID` bigint(20)" +
					",`memberID` bigint(20)" +
					",PRIMARY KEY (`id`)"}

			,{"ucunit","`id` bigint(10)" +
					",`parentid` bigint(10)" +
					",`name` varchar(100)" +
					",`levelnum` tinyint(3)" +
					",`ordernum` smallint(5)" +
					",`info` text" +
					",`addr` text" +
					",`url` varchar(100)" +
					",`phone` varchar(20)" +
					",`fax` varchar(20)" +
					",PRIMARY KEY (`id`)"}

			,{"ucunitmember","`id` bigint(10)" +
					",`parentid` bigint(10)" +
					",`levelnum` tinyint(3)" +
					",`ordernum` smallint(5)" +
					",`name` varchar(100)" +
					",`ucnum` varchar(100)" +
					",`officetel` varchar(20)" +
					",`hometel` varchar(20)" +
					",`mobile1` varchar(20)" +
					",`mobile2` varchar(20)" +
					",`officeAddr` varchar(500)" +
					",`homeAddr` varchar(500)" +
					",`email` varchar(100)" +
					",`fax` varchar(20)" +
					",`department` varchar(100)" +
					",`unit` varchar(100)" +
					",`duty` varchar(100)" +
					",`gender` varchar(10)" +
					",`birth` varchar(20)" +
					",`pinyin` varchar(100)" +
					",`pinyinShort` varchar(20)" +
					",`ringPath` varchar(100)" +
					",`note` text" +
					",PRIMARY KEY (`id`)"}

			//SQLite数据类型char,varchar,text,smallint,tinyint,int,bigint,float,double,dec
			,{"message","`id` integer PRIMARY KEY autoincrement," +//自动增长
					"`packetId` varchar(255)," +
					"`protrait` varchar(255)," +
					"`name` varchar(255)," +
					"`fromSubJid` varchar(255)," +
					"`content` varchar(255)," +
					"`time` varchar(255)," +

					"`isread` varchar(255)," +

					"`msgType` bigint(20)," +
					"`type` bigint(20)," +
					"`followOwner` varchar(255)," +

					"`isSystemMssage` varchar(255)," +
					"`registRoomJid` varchar(255)," +
					"`registRoomName` varchar(255)," +
					"`registPersonJid` varchar(255)," +
					"`registPersonName` varchar(255)," +

					"`fileName` varchar(255)," +
					"`fileSize` varchar(255)," +
					"`filePath` varchar(255)," +
					"`fileLocalPath` varchar(255)," +
					"`fileloadIp` varchar(255)," +
					"`fileloadPort` varchar(255)," +
					"`fileloadUser` varchar(255)," +
					"`fileloadPassword` varchar(255)," +

					"`isOperated` varchar(255)," +//是否已操作
					"`systemMsgType` bigint(20)," +
					"`personName` varchar(255)," +//邀请人姓名
					"`host` varchar(255)," +
					"`isfilemsg` bigint(20)," +
					"`fileFtpName` varchar(255)," +//ftp名称
					"`sendStatus` varchar(255)," +
					"`from_uc` varchar(255)," +
					"`latitude` varchar(255)," +//纬度
					"`longitude` varchar(255)," +//经度
					"`location` varchar(255)," +//位置
					"`address` varchar(255)"},//地址

			{"last_message","`id` bigint," +
					"`packetId` varchar(255)," +
					"`protrait` varchar(255)," +
					"`name` varchar(255)," +
					"`fromSubJid` varchar(255)," +
					"`content` varchar(255)," +
					"`time` varchar(255)," +

					"`isread` varchar(255)," +

					"`msgType` bigint(20)," +
					"`type` bigint(20)," +
					"`followOwner` varchar(255)," +

					"`isSystemMssage` varchar(255)," +
					"`registRoomJid` varchar(255)," +
					"`registRoomName` varchar(255)," +
					"`registPersonJid` varchar(255)," +
					"`registPersonName` varchar(255)," +
					"`fileName` varchar(255)," +
					"`fileSize` varchar(255)," +
					"`filePath` varchar(255)," +
					"`fileLocalPath` varchar(255)," +
					"`fileloadIp` varchar(255)," +
					"`fileloadPort` varchar(255)," +
					"`fileloadUser` varchar(255)," +
					"`fileloadPassword` varchar(255)," +

					"`isOperated` varchar(255)," +//是否已操作
					"`systemMsgType` bigint(20)," +
					"`personName` varchar(255)," +//邀请人姓名
					"`host` varchar(255)," +
					"`isfilemsg` bigint(20)," +
					"`fileFtpName` varchar(255)," +//ftp名称
					"`sendStatus` varchar(255)," +
					"`from_uc` varchar(255)," +
					"`latitude` varchar(255)," +
					"`longitude` varchar(255)," +
					"`location` varchar(255)," +//位置
					"`address` varchar(255)," +//地址
					"`topId` varchar(255)," +
					"PRIMARY KEY (`id`)"},
			
			{"draft_message","`from_id` varchar(255)," +
							"`to_id` varchar(255)," +
							"`content` varchar(255)," +
							"`save_time` varchar(255)"},
			
			{"uc_room", "`id` bigint," +
						"`roomjid` varchar(255)," +
						"`room_name` varchar(255)," +
						"`room_title` varchar(255)," +
						"`room_announcement` varchar(255)," +
						"`room_msg_style` bigint(20)," +
						"`room_img_style` bigint(20)," +
						"`followOwner` varchar(255)," +
						"`host` varchar(255)," +
						"PRIMARY KEY (`id`)"},

			{"uc_room_person", "`id` bigint," +
					"`userjid` varchar(255)," +
					"`roomjid` varchar(255)," +
					"`uc` varchar(255)," +
					"`user_picture` varchar(255)," +
					"`user_name` varchar(255)," +
					"`role` varchar(255)," +
					"`followOwner` varchar(255)," +
					"`host` varchar(255)," +
					"PRIMARY KEY (`id`)"},
			{"user_status","`id` INTEGER PRIMARY KEY" +
					",`presence_id` bigint" +
					",`show` varchar(255)" +
					",`status` varchar(255)" +
					",`isdefault` tinyint(4)"}
			,{"ucgroupfile","`id` INTEGER PRIMARY KEY autoincrement" +
					",`groupid` varchar(50)" +
					",`filename` varchar(255)" +
					",`ftpname` varchar(255)" +
					",`uc` varchar(255)"}

			//推送消息表
			, {"push_message", "`id` INTEGER PRIMARY KEY autoincrement" +
					",`messageId` varchar(50)" +
					",`sender` varchar(255)" +
					",`receiver` varchar(255)" +
					",`content` varchar(255)" +
					",`messageType` varchar(255)" +
					",`time` varchar(255)" +
					",`roomSender` varchar(255)"}

			,{"accident", "`id` INTEGER PRIMARY KEY autoincrement" +
					",`position` varchar(255)" +
					",`uri` varchar(255)" +
					",`eid` varchar(255)" +
					",`title` varchar(255)" +
					",`type` varchar(255)" +
					",`lng` varchar(255)" +
					",`lat` varchar(255)" +
					",`date` varchar(255)" +
					",`affect` varchar(255)" +
					",`distance` varchar(255)"
			}

			,{"task","`id` INTEGER PRIMARY KEY autoincrement" +
					",`msgId` varchar(255)" +
					",`type` varchar(255)" +
					",`isread` varchar(255)" +
					",`followOwner` varchar(255)" +
					",`host` varchar(255)"}
			
	};
	
	/**
	 * Holds all nine default presence rows in one multi-row insert; each row omits id, so SQLite
	 * numbers them, and sets isdefault to 1. Nothing makes status unique, so running both this and
	 * the list below would store every row twice.
	 */
	public static final String DEFAULTSTATUS = "insert into user_status (show,status,isdefault) values('','Online',1),('chat','Chat',1),('','Free',1),('dnd','Busy',1),('dnd','DND',1),('away','BeRightBack',1),('away','Away',1),('away','OnThePhone',1),('','Hide',1)";
	/**
	 * Holds the same nine rows in the same order, one statement each, for running them one at a
	 * time. The trailing comma before the closing brace is legal Java and adds no element.
	 */
	public static final String[] DEFAULTSTATUSLIST = new String[]{
		"insert into user_status (show,status,isdefault) values('','Online',1)",
		"insert into user_status (show,status,isdefault) values('chat','Chat',1)",
		"insert into user_status (show,status,isdefault) values('','Free',1)",
		"insert into user_status (show,status,isdefault) values('dnd','Busy',1)",
		"insert into user_status (show,status,isdefault) values('dnd','DND',1)",
		"insert into user_status (show,status,isdefault) values('away','BeRightBack',1)",
		"insert into user_status (show,status,isdefault) values('away','Away',1)",
		"insert into user_status (show,status,isdefault) values('away','OnThePhone',1)",
		"insert into user_status (show,status,isdefault) values('','Hide',1)",
	};

	/**
	 * All setup happens at construction, so NgnApplication must already have a context when this
	 * service is instantiated.
	 */
	public NgnDatabaseService(){
		super();
		// mCreateTableSt is an instance field, and Java runs its initializer after super() and
		// before this line, so the full table array is passed here rather than null.
		mNgnDataBaseHelper = new NgnDataBaseHelper(NgnApplication.getContext(), DATABASE_NAME, DATABASE_VERSION,mCreateTableSt);
	}

	@Override
	public boolean start() {
		Log.d(TAG, "starting...");

		return true;
	}

	@Override
	public boolean stop() {
		Log.d(TAG, "stopping...");
		
		return true;
	}

	@Override
	public SQLiteDatabase getSQLiteDatabase() {
		return mNgnDataBaseHelper.getSQLiteDatabase();
	}

}
