/*
 * Holds the data types for values that arrive from a device as byte arrays: GPS fixes, time
 * stamps, tariff, fault and receipt lists, and feature switches. Decoding methods walk an index
 * through a buffer one fixed-width field at a time. CopyTo methods copy one instance into an
 * existing target instead of returning a new one. The list constructors fill every slot with a
 * default item. ReceiptListItem.GetFromBytes is the main decoder and reuses T_TimeDate and T_GPS
 * parsing for its embedded fields, so its offsets depend on their widths of 6 and 11 bytes.
 */
package com.pritavel.mpt5lib;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Every nested type except T_GPS is a non-static inner class, so code outside an instance needs an
 * enclosing object to create one, as in new GeneralTypes().new T_TimeDate(...).
 */
public class GeneralTypes implements Serializable {
	/**
	 * A position fix with latitude and longitude held as whole counts of 0.0001 minute, each with
	 * an ASCII hemisphere letter. Being static, it can be created without an enclosing
	 * GeneralTypes.
	 */
	public static class T_GPS {
		public int Latitude_x0001min = 0; //stopnie x 0,0001 minuty, oznaczaj¹ca odleg³oœæ równoleznikowa
		public int LatitudePolarity = 'N'; // ='N' north = pó³nocna = równik a¿ do bieguna PN
		// ='S' south = po³udniowa = równik as the pole PS
		public int Longitude_x0001min = 0; //stopnie x 0,0001 minuty, oznaczaj¹cych ró¿nicê d³ugoœci
		public int LongitudePolarity = 'W'; //='W' polarity west = zachód
		// ='E' polarity east = wschód
		public int Status = 0;
		
		public T_GPS()
		{
			Latitude_x0001min = 0; //stopnie x 0,0001 minuty, oznaczaj¹ca odleg³oœæ równoleznikowa
			LatitudePolarity = 'N'; // ='N' north = pó³nocna = równik a¿ do bieguna PN
			// ='S' south = po³udniowa = równik as the pole PS
			Longitude_x0001min = 0; //stopnie x 0,0001 minuty, oznaczaj¹cych ró¿nicê d³ugoœci
			LongitudePolarity = 'W'; //='W' polarity west = zachód
			// ='E' polarity east = wschód
			Status = 0; 
		}
		
		/**
		 * Decodes an 11-byte record from the start of the buffer: a 4-byte big-endian latitude, a
		 * polarity byte, a 4-byte longitude, a polarity byte and a status byte. Each byte is
		 * masked with 0xFF so it adds as 0..255, and a leading byte of 0x80 or more makes the int
		 * sum wrap negative. A buffer shorter than 11 bytes throws ArrayIndexOutOfBoundsException.
		 */
		public void GetGpsFromBytes( byte[] DataFromMPT )
		{
			int Index = 0;
			T_GPS GPS = new T_GPS();
			Latitude_x0001min = 
		    		( (int)DataFromMPT[Index+0] & 0x000000FF) * (int)(1<<24) +
		    		( (int)DataFromMPT[Index+1] & 0x000000FF) * (int)(1<<16) +
		    		( (int)DataFromMPT[Index+2] & 0x000000FF) * (int)(1<<8) +
		    		( (int)DataFromMPT[Index+3] & 0x000000FF) * (int)(1<<0) ;
			Index += 4;
			LatitudePolarity = DataFromMPT[Index++];
			Longitude_x0001min = 
		    		( (int)DataFromMPT[Index+0] & 0x000000FF) * (int)(1<<24) +
		    		( (int)DataFromMPT[Index+1] & 0x000000FF) * (int)(1<<16) +
		    		( (int)DataFromMPT[Index+2] & 0x000000FF) * (int)(1<<8) +
		    		( (int)DataFromMPT[Index+3] & 0x000000FF) * (int)(1<<0) ;
			Index += 4;
			LongitudePolarity = DataFromMPT[Index++];
			Status = DataFromMPT[Index++];
		}
		
		/**
		 * Decodes the same layout starting at Offset, so the buffer needs Offset + 11 bytes.
		 * ReceiptListItem.GetFromBytes uses this form for its two embedded fixes.
		 */
		public void GetGpsFromBytes( byte[] DataFromMPT, int Offset )
		{
			int Index = Offset;
			T_GPS GPS = new T_GPS();
			Latitude_x0001min = 
		    		( (int)DataFromMPT[Index+0] & 0x000000FF) * (int)(1<<24) +
		    		( (int)DataFromMPT[Index+1] & 0x000000FF) * (int)(1<<16) +
		    		( (int)DataFromMPT[Index+2] & 0x000000FF) * (int)(1<<8) +
		    		( (int)DataFromMPT[Index+3] & 0x000000FF) * (int)(1<<0) ;
			Index += 4;
			LatitudePolarity = DataFromMPT[Index++];
			Longitude_x0001min = 
		    		( (int)DataFromMPT[Index+0] & 0x000000FF) * (int)(1<<24) +
		    		( (int)DataFromMPT[Index+1] & 0x000000FF) * (int)(1<<16) +
		    		( (int)DataFromMPT[Index+2] & 0x000000FF) * (int)(1<<8) +
		    		( (int)DataFromMPT[Index+3] & 0x000000FF) * (int)(1<<0) ;
			Index += 4;
			LongitudePolarity = DataFromMPT[Index++];
			Status = DataFromMPT[Index++];
		}
		
		public double GetLatitudeDouble()
		{
			// 600000 is 60 minutes times 10000 steps per minute, so this gives degrees: 31234567
			// becomes about 52.0576, and the sign is flipped for 'S'.
			double d = (1.0*Latitude_x0001min)	/	(1.0 *600000.0);
			if (LatitudePolarity == 'S')
				d *= -1.0;
			return d;
		}
		
		public double GetLongitudeDouble()
		{
			double d = (1.0*Longitude_x0001min)	/	(1.0 *600000.0);
			// For longitude the sign is flipped for 'W'. For example, 12000000 with 'E' gives 20.0
			// and with 'W' gives -20.0.
			if (LongitudePolarity == 'W')
				d *= -1.0;
			return d;
		}
		
		/**
		 * Writes every field into the given target, which must not be null. The caller's object is
		 * filled in place rather than replaced.
		 */
		public void CopyTo(T_GPS GPS)
		{
			GPS.LatitudePolarity = LatitudePolarity;
			GPS.Latitude_x0001min = Latitude_x0001min;
			GPS.LongitudePolarity = LongitudePolarity;
			GPS.Longitude_x0001min = Longitude_x0001min;
			GPS.Status = Status;
		}
	};
	/**
	 * On the wire, the six values are one byte each, in the order day, month, year, hour, minute,
	 * second.
	 */
	public class T_TimeDate
	{
	  public int Day;
	  public int Month;
	  public int Year;
	  public int Hour;
	  public int Minute;
	  public int Second;
	  

	  public T_TimeDate(byte[] DataBytes, int offset)
	  {
	    // Reads six consecutive signed bytes from offset, so the buffer must hold offset + 6
	    // bytes.
	    int Index = offset;

	    Day = DataBytes[Index++];
	    Month = DataBytes[Index++];
	    Year = DataBytes[Index++];
	    Hour = DataBytes[Index++];
	    Minute = DataBytes[Index++];
	    Second = DataBytes[Index++];
	  }
	  
	  /**
	   * Konstruktor kopiuj¹cy
	   * @param TimeDate
	   *
	   */
	  public T_TimeDate(T_TimeDate TimeDate )
	  {
	    Day = TimeDate.Day ;
	    Month = TimeDate.Month;
	    Year = TimeDate.Year;
	    Hour = TimeDate.Hour;
	    Minute = TimeDate.Minute;
	    Second = TimeDate.Second;
	  }
	  
	  
	  /**
	   * Type constructor
	   *
	   */
	  public T_TimeDate()
	  {
		  // The default is day 1, month 1, with year and time zero, rather than an all-zero day
		  // and month.
		  Day = 1;
		  Month = 1;
		  Year = 0;
		  Hour = 0;
		  Minute = 0;
		  Second = 0;
	  }
	  
	  public void CopyTo(T_TimeDate td)
	  {
		  td.Day = Day;
		  td.Month = Month;
		  td.Year = Year;
		  td.Hour = Hour;
		  td.Minute = Minute;
		  td.Second = Second;
	  }
	  
	  /**
	   * Uses the same layout as the byte-array constructor but refills this existing object in
	   * place.
	   */
	  public void GetFromBytes(byte[] DataBytes, int offset)
	  {
	    int Index = offset;

	    Day = DataBytes[Index++];
	    Month = DataBytes[Index++];
	    Year = DataBytes[Index++];
	    Hour = DataBytes[Index++];
	    Minute = DataBytes[Index++];
	    Second = DataBytes[Index++];
	  }
	  
	};
	
	
	public class T_Period
	{
		T_TimeDate t_Begin;
		T_TimeDate t_End;
		
	};
	
	public class BasicListItem
	{
		public double Value = 0.0;
		public String TextDescription = "";
		
		void CopyTo( BasicListItem Item )
		{
			Item.Value = this.Value;
			Item.TextDescription = this.TextDescription;
		}
	}
	
	public class BasicList
	{
		public int ListItemCount = 0;
		public BasicListItem[] Items;
		
		/**
		 * Every slot gets a fresh default item, so any index can be used without a null check, and
		 * the count is set to the full capacity. A size of zero gives an empty list, and a
		 * negative size throws NegativeArraySizeException.
		 */
		public BasicList(int MaxItemCount)
		{
			Items = new BasicListItem[MaxItemCount];
			
			this.ListItemCount = MaxItemCount;
			for(int i = 0; i < MaxItemCount; i++)
				Items[i] = new BasicListItem();
		}
	}
		
	public class FaultListItem
	{
		public int ModuleID = 0;
		public int ErrorCode = 0;
		public T_TimeDate TimeStamp = new T_TimeDate();
		
		void CopyTo( FaultListItem Item )
		{
			Item.ModuleID = this.ModuleID;
			Item.ErrorCode = this.ErrorCode;
			// The target gets its own T_TimeDate copy, so later edits to one item's time stamp do
			// not show up in the other.
			Item.TimeStamp = new T_TimeDate(this.TimeStamp);
		}
	}
	
	public class FaultList
	{
		public int ListItemCount = 0;
		public FaultListItem[] Items;
		
		/**
		 * As in BasicList, every slot is prefilled and ListItemCount starts equal to the capacity.
		 */
		public FaultList( int MaxItemCount )
		{
			Items = new FaultListItem[MaxItemCount];
			
			this.ListItemCount = MaxItemCount;
			for(int i = 0; i < MaxItemCount; i++)
				Items[i] = new FaultListItem();
		}
	}
	
	public class TariffList implements Serializable
	{
		public int ItemCount = 0;
		public TariffListItem[] Items;
		
		/**
		 * The tariff lists follow the same pattern: ItemCount is set to the capacity and every
		 * slot holds a default item.
		 */
		public TariffList( int MaxItemCount )
		{
			Items = new TariffListItem[MaxItemCount];
			
			this.ItemCount = MaxItemCount;
			for(int i = 0; i < MaxItemCount; i++)
				Items[i] = new TariffListItem();
		}
		
	}
	
	public class TariffListItem implements Serializable
	{
		public byte TariffID = 0;
		public boolean Enabled = false;
		public double InitialCharge = 0.0;
		public double InitialDistance_Km = 0.0;
		public double InitialTime_s = 0.0;
		public double PricePerDistance = 0.0;
		public double PricePerTime = 0.0;
		void CopyTo( TariffListItem Item )
		{
			Item.TariffID = this.TariffID;
			Item.Enabled = this.Enabled;
			Item.InitialCharge = this.InitialCharge;
			Item.InitialDistance_Km = this.InitialDistance_Km;
			Item.InitialTime_s = this.InitialTime_s;
			Item.PricePerDistance = this.PricePerDistance;
			Item.PricePerTime = this.PricePerTime;
		}
	}
	
	public class SmartTariffList
	{
		public int ItemCount = 0;
		public SmartTariffListItem[] Items;
		
		public SmartTariffList( int MaxItemCount )
		{
			Items = new SmartTariffListItem[MaxItemCount];
			
			this.ItemCount = MaxItemCount;
			for(int i = 0; i < MaxItemCount; i++)
				Items[i] = new SmartTariffListItem();
		}
		
	}
	
	public class SmartTariffListItem
	{
		public String Name = "";
		public int GroupID = 0;
		public int PhysicTariffID = 0;
		public int NextSmartTariffID = 0;
		public int LimitForTariffChange = 0;
		public int ConditionID = 0;
		
		void CopyTo( SmartTariffListItem Item )
		{
			Item.Name = new String( this.Name );
			Item.GroupID = this.GroupID;
			Item.PhysicTariffID = this.PhysicTariffID;
			Item.NextSmartTariffID = this.NextSmartTariffID;
			Item.LimitForTariffChange = this.LimitForTariffChange;
			Item.ConditionID = this.ConditionID;
		}
	}
	
	public class SmartTariffGroupList
	{
		public int ItemCount = 0;
		public SmartTariffGroupListItem[] Items;
		
		public SmartTariffGroupList( int MaxItemCount )
		{
			Items = new SmartTariffGroupListItem[MaxItemCount];
			
			this.ItemCount = MaxItemCount;
			for(int i = 0; i < MaxItemCount; i++)
				Items[i] = new SmartTariffGroupListItem();
		}
		
	}
	
	public class SmartTariffGroupListItem
	{
		public String Name = "";
		
		void CopyTo(SmartTariffGroupListItem Item)
		{
			Item.Name = new String( this.Name );
		}
	}
	
	public class TariffAccountingItem
	{
		public double PaiedDistance_Km, PaiedTime_s;
		
		void CopyTo(TariffAccountingItem Item)
		{
			Item.PaiedDistance_Km = this.PaiedDistance_Km;
			Item.PaiedTime_s = this.PaiedTime_s;
		}
	}
	
	public class T_MyInt
	{
		int Value;
	}

	
	/**
	 * ListAlocatedItemCount records the allocated capacity. ItemCount and UsedItemCount start at
	 * zero, unlike the other lists, whose count is set to the capacity.
	 */
	public class ReceiptList
	{
		public static final int MAX_LIST_ITEMS = 20;
		int ListAlocatedItemCount;
		public ReceiptListItem[] Items;
		public int FirstItemID = 0, LastItemID = 0;
		public int FormatID = 0;
		public int ItemSize = 0;
		public int ItemCount = 0;
		public int UsedItemCount = 0;
		
		public ReceiptList( int MaxItemCount )
		{
			Items = new ReceiptListItem[MaxItemCount];
			ListAlocatedItemCount = MaxItemCount;
			for(int i = 0; i < MaxItemCount; i++)
				Items[i] = new ReceiptListItem();
		}
	}
	
	public class ReceiptListItem
	{
		public String DriverName = "", JourneyName = "";
		public int ReceiptNumber;
		public T_TimeDate BeginJourney = new T_TimeDate();
		public T_TimeDate EndJourney = new T_TimeDate();
		/**
		 * Fixed at 13 bytes, the width that GetFromBytes reads and CopyTo copies.
		 */
		public byte[] TariffHistory = new byte[13];
		public double Distance_km, StartPrice, TotalPrice;
		public String SupplementName = "";
		public double SupplementValue;
		public String AbsoluteDiscountName = "";
		public double AbsoluteDiscountValue;
		public String RelativeDiscountName = "";
		public double RelativeDiscountValuePercent;
		public double RelativeDiscountValueMoney;
		public String FixedPriceName = "";
		public double FixedPriceValue;
		public ReceiptListModule.JourneyTypeIDs JourneyType;
		public boolean StornoFlag;
		public String CarRegistrationNumber = "";
		public T_GPS BeginJourneyGPS = new T_GPS(), EndJourneyGPS = new T_GPS();
		public String BeginJourneyAddress = "", EndJourneyAddress = "";
		public double VATtariff_percent = 0.0;
		public boolean IsVATpayer = false;
		
		/**
		 * CopyTo copies exactly 300 bytes into the target's array, so both arrays must keep this
		 * length.
		 */
		public byte[] RawReceiptData = new byte[300];
		
		/**
		 * Makes a deep copy into an existing item. Strings and time stamps get new objects, byte
		 * arrays are copied element by element into the target's own arrays, and GPS fixes are
		 * written into the target's existing T_GPS objects.
		 */
		public void CopyTo(ReceiptListItem Item)
		{
			Item.DriverName = new String( this.DriverName );
			Item.JourneyName = new String( this.JourneyName );
			Item.ReceiptNumber = this.ReceiptNumber;
			Item.BeginJourney = new T_TimeDate( this.BeginJourney );
			Item.EndJourney = new T_TimeDate( this.EndJourney );
			for(int i = 0; i < 13; i++)
				Item.TariffHistory[i] = this.TariffHistory[i];
			for(int i = 0; i < 300; i++)
				Item.RawReceiptData[i] = this.RawReceiptData[i];
			Item.Distance_km = this.Distance_km;
			Item.StartPrice = this.StartPrice;
			Item.TotalPrice = this.TotalPrice;
			Item.SupplementValue = this.SupplementValue;
			Item.SupplementName = new String( this.SupplementName );
			Item.AbsoluteDiscountValue = this.AbsoluteDiscountValue;
			Item.AbsoluteDiscountName = new String( this.AbsoluteDiscountName );
			Item.RelativeDiscountValuePercent = this.RelativeDiscountValuePercent;
			Item.RelativeDiscountValueMoney = this.RelativeDiscountValueMoney;
			Item.RelativeDiscountName = new String( this.RelativeDiscountName );
			Item.FixedPriceValue = this.FixedPriceValue;
			Item.FixedPriceName = new String( this.FixedPriceName );
			Item.JourneyType = this.JourneyType;
			Item.StornoFlag = this.StornoFlag;
			Item.CarRegistrationNumber = new String( this.CarRegistrationNumber );
			this.BeginJourneyGPS.CopyTo( Item.BeginJourneyGPS );
			this.EndJourneyGPS.CopyTo( Item.EndJourneyGPS );
			Item.BeginJourneyAddress = new String( this.BeginJourneyAddress );
			Item.EndJourneyAddress = new String( this.EndJourneyAddress );
			Item.VATtariff_percent = this.VATtariff_percent;
			Item.IsVATpayer = this.IsVATpayer;
		}
		
		/**
		 * Decodes one receipt starting at Offset. Every field up to the end address, 236 bytes
		 * from Offset, is read unconditionally, so a shorter buffer throws
		 * ArrayIndexOutOfBoundsException; only the VAT bytes after that are optional.
		 */
		public void GetFromBytes( byte[] DataFromMPT, int Offset )
		{
			int Index = Offset;
			
		    ReceiptListItem RLI = new ReceiptListItem();
		    // Zeroing first means a record shorter than 300 bytes leaves trailing zeros rather
		    // than bytes from an earlier decode.
		    for(int i = 0; i < RawReceiptData.length; i++)
		    	RawReceiptData[i] = 0;
			// The copy stops at whichever ends first, the input after Offset or the 300-byte raw
			// buffer. If Offset is at or past the end of the input, nothing is copied.
			for(int i = 0; i < DataFromMPT.length - Offset && i < RawReceiptData.length; i++)
		    {
		    	RawReceiptData[i] = DataFromMPT[Offset + i];
		    }			

			
			//kierowca
			try {
				byte[] ByteStr = new byte[31];
				for(int i = 0; i < 31; i++)
					ByteStr[i] = 0;
				int i;
				// Text fields are fixed width and zero-terminated. Copying stops at the first zero
				// byte, or after the full 31 bytes if there is none, and i is then the byte count
				// to decode as windows-1250.
				for (i = 0; i < 31; i++) {

					if (DataFromMPT[i + Offset] == 0)
						break;
					ByteStr[i] = DataFromMPT[i + Offset];
				}
				DriverName = new String(ByteStr, 0, i, "windows-1250");

			} catch (UnsupportedEncodingException e) {
				// Falls back to a placeholder if the runtime does not support the windows-1250
				// charset.
				DriverName = "?";
			}
			

			// Index always moves by the full field width, wherever the terminator was, so the
			// offsets of later fields stay fixed.
			Index = Offset + 31;

			try {
				byte[] ByteStr = new byte[13];
				for(int i = 0; i < 13; i++)
					ByteStr[i] = 0;
				int i;
				for (i = 0; i < 13; i++) {

					if (DataFromMPT[i + Index] == 0)
						break;
					ByteStr[i] = DataFromMPT[i + Index];
				}
				JourneyName = new String(ByteStr, 0, i, "windows-1250");

			} catch (UnsupportedEncodingException e) {
				JourneyName = "?";
			}
			Index += 13;
			
			// The receipt number is the 4-byte value at Offset + 44.
			ReceiptNumber = Utils.getMSBLSB(DataFromMPT, Index, 4);
			Index += 4;
			
			// T_TimeDate is an inner class, so a throwaway GeneralTypes instance serves as its
			// enclosing object. It consumes 6 bytes at Offset + 48, and the end time follows at
			// Offset + 54.
			BeginJourney = (new GeneralTypes()).new T_TimeDate(
					DataFromMPT, Index);
			
			Index += 6;

			EndJourney = (new GeneralTypes()).new T_TimeDate(
					DataFromMPT, Index);
			Index += 6;

			// The 13 tariff-history bytes at Offset + 60 are kept raw, without decoding.
			for (int i = 0; i < 13; i++)
				TariffHistory[i] = DataFromMPT[i+Index];

			Index += 13;
			
			// Amounts and distance are stored as integers in hundredths, so a raw 1250 becomes
			// 12.5.
			Distance_km = 1.0*Utils.getMSBLSB(DataFromMPT, Index, 4)/100.0;
			Index+=4;
			StartPrice = 1.0*Utils.getMSBLSB(DataFromMPT, Index, 4)/100.0;
			Index+=4;
			TotalPrice = 1.0*Utils.getMSBLSB(DataFromMPT, Index, 4)/100.0;
			Index+=4;
			
			try {
				byte[] byteStr = new byte[11];
				for(int i = 0; i < 11; i++)
					byteStr[i] = 0;
				int i;
				for (i = 0; i < 11; i++) {
					if (DataFromMPT[Index + i] == 0)
						break;
					byteStr[i] = DataFromMPT[Index + i];
				}
				SupplementName = new String(byteStr, 0, i, "windows-1250");

			} catch (UnsupportedEncodingException e) {
				SupplementName = "?";
			}
			Index+= 11;
			SupplementValue = 1.0*Utils.getMSBLSB(DataFromMPT, Index, 4)/100.0;
			Index+=4;
			
			
			try {
				byte[] byteStr = new byte[11];
				for(int i = 0; i < 11; i++)
					byteStr[i] = 0;
				int i;
				for (i = 0; i < 11; i++) {
					if (DataFromMPT[Index + i] == 0)
						break;
					byteStr[i] = DataFromMPT[Index + i];
				}
				AbsoluteDiscountName = new String(byteStr, 0, i, "windows-1250");

			} catch (UnsupportedEncodingException e) {
				AbsoluteDiscountName = "?";
			}
			Index += 11;
			
			AbsoluteDiscountValue = 1.0*Utils.getMSBLSB(DataFromMPT, Index, 4)/100.0;
			Index+=4;
			
			try {
				byte[] byteStr = new byte[11];
				for(int i = 0; i < 11; i++)
					byteStr[i] = 0;
				int i;
				for (i = 0; i < 11; i++) {
					if (DataFromMPT[Index + i] == 0)
						break;
					byteStr[i] = DataFromMPT[Index + i];
				}
				RelativeDiscountName = new String(byteStr, 0, i, "windows-1250");

			} catch (UnsupportedEncodingException e) {
				RelativeDiscountName = "?";
			}
			Index += 11;
			
			// This single byte is a whole percent and, unlike the money amounts, is not divided by
			// 100.
			RelativeDiscountValuePercent = 1.0*Utils.getMSBLSB(DataFromMPT, Index, 1);
			Index+=1;
			
			RelativeDiscountValueMoney = 1.0*Utils.getMSBLSB(DataFromMPT, Index, 4)/100.0;
			Index+=4;
			
			try {
				byte[] byteStr = new byte[11];
				for(int i = 0; i < 11; i++)
					byteStr[i] = 0;
				int i;
				for (i = 0; i < 11; i++) {
					if (DataFromMPT[Index + i] == 0)
						break;
					byteStr[i] = DataFromMPT[Index + i];
				}
				FixedPriceName = new String(byteStr, 0, i, "windows-1250");

			} catch (UnsupportedEncodingException e) {
				FixedPriceName = "?";
			}
			Index += 11;
			
			FixedPriceValue = 1.0*Utils.getMSBLSB(DataFromMPT, Index, 4)/100.0;
			Index+=4;
			
			// Only a byte of exactly 1 marks a fixed-price journey; any other value, including 0,
			// means a tariff journey.
			if (DataFromMPT[Index++] == 1)
				JourneyType = ReceiptListModule.JourneyTypeIDs.FIXED_PRICE_JOURNEY;
			else
				JourneyType = ReceiptListModule.JourneyTypeIDs.TARIFF_JOURNEY;
			
			// In the same way, only a byte of exactly 1 sets the storno flag.
			if (DataFromMPT[Index++] == 1)
				StornoFlag = true;
			else
				StornoFlag = false;
			
			try {
				byte[] byteStr = new byte[16];
				for(int i = 0; i < 16; i++)
					byteStr[i] = 0;
				int i;
				for (i = 0; i < 16; i++) {
					if (DataFromMPT[Index + i] == 0)
						break;
					byteStr[i] = DataFromMPT[Index + i];
				}
				CarRegistrationNumber = new String(byteStr, 0, i, "windows-1250");

			} catch (UnsupportedEncodingException e) {
				CarRegistrationNumber = "?";
			}
			Index += 16;
			
			// Each fix takes the 11 bytes that GetGpsFromBytes consumes: the begin fix sits at
			// Offset + 164 and the end fix at Offset + 175.
			BeginJourneyGPS.GetGpsFromBytes(DataFromMPT, Index);
			Index += 11;
			EndJourneyGPS.GetGpsFromBytes(DataFromMPT, Index);
			Index += 11;
			
			try {
				byte[] byteStr = new byte[25];
				for(int i = 0; i < 25; i++)
					byteStr[i] = 0;
				int i;
				for (i = 0; i < 25; i++) {
					if (DataFromMPT[Index + i] == 0)
						break;
					byteStr[i] = DataFromMPT[Index + i];
				}
				BeginJourneyAddress = new String(byteStr, 0, i, "windows-1250");

			} catch (UnsupportedEncodingException e) {
				BeginJourneyAddress = "?";
			}
			Index += 25;
			
			try {
				byte[] byteStr = new byte[25];
				for(int i = 0; i < 25; i++)
					byteStr[i] = 0;
				int i;
				for (i = 0; i < 25; i++) {
					if (DataFromMPT[Index + i] == 0)
						break;
					byteStr[i] = DataFromMPT[Index + i];
				}
				EndJourneyAddress = new String(byteStr, 0, i, "windows-1250");

			} catch (UnsupportedEncodingException e) {
				EndJourneyAddress = "?";
			}
			// After this step Index is Offset + 236. The VAT bytes at Index + 1 and Index + 2 are
			// read only if the buffer reaches Index + 3.
			Index += 25;
			
			// Older receipt formats carry no VAT data
			if(DataFromMPT.length < Index + 3)
			{
				VATtariff_percent = 0;
				IsVATpayer = false;
			}
			else
			{
				// Masking with 0x7FFF drops bit 15 so the payer flag does not enter the rate,
				// which is in tenths of a percent: a masked value of 230 gives 23.0.
				VATtariff_percent = 1.0 * (Utils.getMSBLSB(DataFromMPT, Index + 1, 2) & 0x7FFF) / 10.0 ;
				// The top bit of byte Index + 1 is the VAT-payer flag, separate from the rate.
				if( (DataFromMPT[Index + 1]&0x80) == 0)
					IsVATpayer = false;
				else
					IsVATpayer = true;
			}
			
		}
	}
	
	public class ReceiptListStatus
	{
		public int ReceiptID_min = 0;
		public int ReceiptID_max = 0;
		public int ReceiptFormatID = 0;
	}
	
	
	public class ReceiptListInfo
	{
		public int ReceiptMinListItemID;
		public int ReceiptMaxListItemID;
		public int ReceiptMinID;
		public int ReceiptMaxID;
		public int ReceiptFormatID;
	}
	
	public class RecorderListStatus
	{
		public int RecordID_min = 0;
		public int RecordID_max = 0;
	}
	
	
    public class RecordItem
    {
        public int ID;
        public int FormatID;  //rodzaj rekordu
        public T_TimeDate TimeDate;
        public byte[] Data;
    }
    
    /**
     * Feature flags; as Java booleans they all start false until something sets them.
     */
    public class Switches
    {
    	public boolean RelativeDiscountListEnable,
    	                AbsoluteDiscountListEnable, FixedPriceListEnable,
    	                SupplementListEnable, GpsEnable, MultidriverEnable,
    	                PrivateEnable, StornoEnable, TaxipanelEnable, TextLocalizationEnable,
    	                AutomaticLampFuncEnable, ApiReceiptPrintAreaClearOnJourneyEnable;
    	public boolean OwnFixedPriceEnable, OwnAbsoluteDiscountEnable,
    	                OwnRelativeDiscountEnable, OwnSupplementEnable,
    	                SmartTariffListEnable, SmartTariffGroupListEnable;
    	
    	
    }
	
}
