/*
 * Reads keypad keys as a cheat console. '*' starts a sequence and '#' ends it, and a sequence that
 * matches one of codes selects codeIndex and turns on inputMode. In inputMode, the digits typed
 * before the next '#' become a number that is handed to applyCheat. draw shows a panel for some
 * codes and, in inputMode, a bar with the code and the typed text.
 */
package rpg;

import javax.microedition.lcdui.Graphics;

public class CheatInput 
{
	private final String[] codes = new String[]
	     { "4357", "636", "377", "53835", "25663", "66639", "288225", "5433"  };
	
	private String input = "";
	private boolean inputMode;
	private int	    codeIndex = -1;
	private final int maxLength = 15;
	private StringBuffer buffer = new StringBuffer();

	
	public void onKey( int key)
	{
		// '*' clears everything and leaves inputMode, so the check below always sends it to
		// matchCode as the first character of a fresh buffer.
		if( key == '*' )
		{
			input = ""; 
			clearBuffer();
			inputMode = false;
		}
		
		if( inputMode )
		{			
			if( key == '#')
			{
				// Decimal parse of the typed characters: "72" gives 7*10 + 2 = 72, and an empty
				// buffer gives 0; applyCheat clamps the result per code.
				char[] chars = buffer.toString().toCharArray();
				int code = 0;
				for (int i = 0; i < chars.length; i++ )
					code += (chars[i] - '0')*pow( 10, (chars.length - i - 1) );
				
				applyCheat( code);
			
				input = "";
				clearBuffer();
				inputMode = false;
			}
			else
			{
				buffer.append( (char)key );
				
				
				// More than maxLength (15) characters discards the whole buffer rather than the
				// oldest character.
				if( buffer.length() > maxLength )
					clearBuffer();
				
				input = buffer.toString();
				
			}
		}
		else
			matchCode( key);
	}
	
	private void matchCode( int key)
	{
		buffer.append( (char)key );
		
		
		if( buffer.length() > maxLength )
			clearBuffer();
		
		if( key == '#' )
		{
			if( buffer.length() > 0 && buffer.charAt( 0 ) == '*' )
			{
				// Strips the leading '*' and the trailing '#': "*636#" leaves "636", which matches
				// codes[1].
				input = buffer.toString().substring( 1, buffer.length() - 1);
				for( int i = 0; i < codes.length; i++ )
				{
					String code = codes[i];
					if( input.equals( code ) )
					{
						inputMode = true;
						// codeIndex stays set after applyCheat, so draw keeps showing the panel
						// for codes 0 and 1 until another code matches.
						codeIndex = i;
						input = "输入数字或按#键";
						
						
						clearBuffer();
						return;
					}
				}
			}
			
			input = "";
			clearBuffer();
		}
	}
	
	private void clearBuffer()
	{
		buffer.delete( 0, buffer.length() );
		buffer.ensureCapacity( 0 );
	}
	
	/**
	 * pow(10, 0) is 1 and pow(10, 2) is 100.
	 */
	private static int pow( int val, int count)
	{
		int result = val;
		if( count == 0 )
			return 1;
		
		for( int i = 1; i < count; i++)
			result *= val;
		
		return result;
	}
	
	

	private void applyCheat( int value)
	{
		// Only codes 3 to 6 change game data, and each clamps value first; for example, code 3
		// with 25 adds 10 levels to every visible hero, with one applyLevelUp per level.
		switch( codeIndex )
		{
		case 3:
			value = value < 0 ? 0: value;
			value = value > 10 ? 10: value;
			for( int i = 0; i < GameCanvas.heroes.length; i++)
				if( GameCanvas.heroes[i].isVisible() )
					for( int j = 0; j < value; j++)
					{
						GameCanvas.heroes[i].level2++;
						GameCanvas.heroes[i].applyLevelUp(); 
					}
			
			break;
		case 4:
			value = value < 0 ? 0: value;
			value = value > 1000 ? 1000: value;
			for( int i = 0; i < GameCanvas.heroes.length; i++)
				if( GameCanvas.heroes[i].isVisible() )
					GameCanvas.heroes[i].hp = GameCanvas.heroes[i].maxHp = value;
			break;
		case 5:
			value = value < 0 ? 0: value;
			value = value > 9999 ? 9999: value;
			GameData.gold += value;
			break;
		case 6:
			value = value < 0 ? 0: value;
			value = value > 100 ? 100: value;
			for( int i = 0; i < GameCanvas.heroes.length; i++)
				if( GameCanvas.heroes[i].isVisible() )
					GameCanvas.heroes[i].targetIndex = value;
			break;
		}
	}
	
	public void draw( Graphics g)
	{
		switch( codeIndex )
		{
		case 0:
			g.setColor( 0 );
			g.fillRect( 3, 3, 234, 234);
			g.setColor( 0xFFF000);
			g.drawString( "功能键列表", 120, 20, Graphics.HCENTER | Graphics.TOP);
			
			for( int i = 0; i < codes.length; i++ )
				g.drawString( codes[i], 6, 30 + i*20, Graphics.LEFT | Graphics.TOP);
			break;
		case 1:
			g.setColor( 0xFFF000);
			g.drawString( "totalMemory:" + Runtime.getRuntime().totalMemory(), 5, 120, Graphics.LEFT | Graphics.TOP);
			g.drawString( "freeMemory" + Runtime.getRuntime().freeMemory(), 5, 140, Graphics.LEFT | Graphics.TOP);
       		System.gc(); 
			break;
		}
		
		if( this.inputMode )
		{
			StringBuffer buff = new StringBuffer();
			buff.append( '[' ).append( this.codes[codeIndex] ).append( "] " ).append( this.input );
			
			g.setClip( 0, 0, 240, 240);
			g.setColor( 0xFFFFFF );
			g.fillRect( 0, 0, 240, 20);
			g.setColor( 0 );
			g.fillRect( 1, 1, 238, 18);
			g.setColor( 0xFFF000);
			g.drawString( buff.toString(), 5, 5, Graphics.LEFT | Graphics.TOP);
		}
	}

}
