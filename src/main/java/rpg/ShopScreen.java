/*
 * Runs an in-game shop whose purchases are paid for by sending one text message. It has three
 * entry screens: a five-item shop list, a next-stage unlock and an in-place revive. Each key
 * handler sets selectedAction (70, 99 or 71) and starts a worker thread whose run() calls sendSms.
 * A successful send, or a free purchase once coinsSpent reaches FREE_THRESHOLD, leads to
 * applyPurchase, which grants the item and then saves. Paint and key methods read the same static
 * sendStatus and selectedAction to show and leave the result. Purchase state round-trips through
 * record store "buy", so saveProgress and loadProgress must keep the same field order.
 */
package rpg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class ShopScreen implements Runnable, CommandListener , GameFlags {
   // 70 = shop item, 71 = revive, 99 = next stage
   static int selectedAction =-1;
  /**
   * Indexes shared by itemNames, itemCosts, itemDelays and itemDescriptions. The shop list only
   * reaches 0 to 4, while 5 and 6 belong to the next-stage and revive screens.
   */
  final int ITEM_SKILLS = 0, ITEM_DOUBLE_XP = 1,
     ITEM_PARTY_LEVEL = 2, ITEM_GOLD = 3,
     ITEM_MAP = 4, ITEM_NEXT_STAGE = 5,
     ITEM_REVIVE = 6;
 String[] itemNames = {
     "购买全部技能", "双倍经验", "购买人物等级", "购买5000元宝",
     "开启小地图", "开启后续流程", "原地复活"
  };
  /**
   * Amount added to coinsSpent for each paid purchase. Every entry is 2, so ten paid purchases
   * reach the cap of 20.
   */
  int[] itemCosts = new int[] { 2, 2, 2, 2, 2, 2, 2 };
  /**
   * Passed to startWorker as the number of send attempts run() makes. Every entry is 1, so each
   * purchase sends one message.
   */
  int[] itemDelays = new int[]  { 1, 1, 1, 1, 1, 1, 1 };
  String[] itemDescriptions = {
         "还在为不能使用未开启的技能而烦脑么,购买此功能获得全部技能,增强能力,让完成任务变得更轻松。",
         "开启双倍经验,战斗经验加倍,让升级更轻松!",
         "只有人物的等级越高,才能在这个武林中生存下去,提升所有人物的等级吧,开启功能后所有人物提升两级。",
         "还在为买不起高价的装备苦烦么,购买5000元宝,就不必再为游戏中的开销费心了。",
         "购买弹出小地图功能,不会让你在场景中迷失方向而烦脑。",
         "后续内容更加精彩,更多有趣任务等待你的挑战。开启后续游戏内容,附赠1000元宝!",
         "强敌还在前方等待,你怎么能就此倒下?发送短信立刻原地满血复活,附赠2000元宝!"
  };
 
 String footerText = "资费2元(需发送1条短信),不含通信费。20元封顶。";
  /**
   * Incremented only by the next-stage unlock and written first in the save record.
   */
  public static int purchaseCount = 0;;
  public static final  int MODE_ENABLED = 1;
  public static int selectedIndex = 0;
  /**
   * Running total of paid costs, persisted by saveProgress. Once it reaches FREE_THRESHOLD,
   * hasEnoughCoins makes every later purchase skip the message and be granted at once.
   */
  static int coinsSpent = 0;
  static final int FREE_THRESHOLD = 20;
  int delayMs = 0;
  static GameCanvas gameRef;
  static final byte STATUS_FAILED = 0;
  static final byte STATUS_SUCCESS = 1;
  static final byte STATUS_SENDING = 2;
  /**
   * Is -1 before any send. startWorker sets it to STATUS_SENDING, then run() stores what sendSms
   * returns. The worker thread writes it while paint and key code read it.
   */
  static int sendStatus = -1;
  static RecordStore saveStore;
  String statusText = "发送失败";
  /**
   * Set false when isMoveReady refuses a shop purchase, which makes paintShop overlay a warning.
   * It is recomputed on the next confirm press.
   */
  boolean canMove = true;

  static final String[] NO_STRINGS = new String[0];
  public ShopScreen() {
  }
  /**
   * run() uses sec as a repetition count. screenId 98 blocks every key handler that checks for it
   * while the send is under way.
   */
  public void startWorker(int sec) {
    delayMs = sec;
    sendStatus = STATUS_SENDING;
    new Thread(this).start();
    GameCanvas.screenId = 98;
  }
  /**
   * Cached at the size of the first drawBackdrop call; later calls reuse it whatever w and h they
   * pass.
   */
  static Image backdropImage = null;// overlay image, built once

  private static void drawBackdrop(Graphics g, int w, int h) {
     
       // Only row 0 is filled pixel by pixel (alpha 1, red 255, so almost fully transparent), and
       // each later row is copied from it.
       if(backdropImage == null)
       {
           int[] rgb = new int[w*h];
           for(int r=0;r<h;r++) {
               if (r == 0) {
                   for (int c = 0; c < w; c++)
                       rgb[c + r*w]=(1&0xff)<<24 | (0xff&0xff)<<16 | (0&0xff)<<8 | (0&0xff);
               } else
                   System.arraycopy(rgb, 0, rgb, r*w, w);
           }
           backdropImage = Image.createRGBImage(rgb, w, h, true);
       }
       g.setClip(0, 0, w, h);
       g.drawImage(backdropImage, 0, 0, 20);
   }

   /**
    * Centres a dark box and the text on a 240-pixel screen. Shift binds looser than minus, so with
    * 4 characters 12 pixels wide the box x is ((240-48)>>1)-20 = 76, its width is 68 and the text
    * starts at 86.
    */
   void drawMessage(Graphics g, String s) {
     g.setColor(2234135);
     g.fillRect((240 - s.length() * GameCanvas.chineseCharWidth >> 1) - 20,
           (240 - GameCanvas.chineseCharWidth >> 1) - 20, s.length() * GameCanvas.chineseCharWidth + 20,
           GameCanvas.chineseCharWidth + 20);
     g.setColor(0xffffff );
     g.drawString(s,
                  (240 - s.length() * GameCanvas.chineseCharWidth >> 1) - 10,
                  (240 - GameCanvas.chineseCharWidth >> 1) - 10,
                  20);
  }
  /**
   * Once the cap is reached, grants at once and returns success without sending. Otherwise it
   * sends msgBody as a text message to dest, and only after send returns does it grant the
   * purchase. Any exception from open, newMessage or send returns STATUS_FAILED with nothing
   * granted.
   */
  public int sendSms() {
    if(hasEnoughCoins()){
       applyPurchase();
      return STATUS_SUCCESS;
    }
    sendStatus = STATUS_SENDING;
    System.out.println("sendMessage!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    MessageConnection conn = null;
    String msgBody = "YOUR_PRODUCT_CODE";
    String dest = "10668001";
    try {
      conn = (MessageConnection) Connector.open("sms://" + dest);
      TextMessage tm = (TextMessage) conn.newMessage("text");
      tm.setPayloadText(msgBody);
      conn.send(tm);
      ((Connection) conn).close();
      // Nulled after a normal close so the finally block does not close the connection a second
      // time.
      conn = null;
     // Runs on the worker thread before run() stores the returned status, so paint code keeps
     // showing "sending" until the grant and save finish.
     applyPurchase();
      return STATUS_SUCCESS;
    }
    catch (Exception ex) {
      System.out.println(" ex = " + ex);
      return STATUS_FAILED;
    }
    finally {
      if (conn != null) {
        try {
          ((Connection) conn).close();
        }
        catch (IOException f) {
          System.out.println("messageconnection.close();");
          f.printStackTrace();
        }
      }
    }
  }
  /**
   * Record layout: int purchaseCount, int coinsSpent, boolean dialogOpen2, then one boolean per
   * hero for double speed. Any exception is printed and swallowed, leaving the previously stored
   * record as it was.
   */
  static void saveProgress() {
    RecordStore store = null;
    try {
      ByteArrayOutputStream byteBuf = new ByteArrayOutputStream();
      DataOutputStream dataOut = new DataOutputStream(byteBuf);
      dataOut.writeInt(purchaseCount);
      dataOut.writeInt(coinsSpent);//销费
      dataOut.writeBoolean(GameCanvas.dialogOpen2);
      for(int i=0;i<GameCanvas.heroes.length;i++){
          dataOut.writeBoolean(GameCanvas.heroes[i].isDoubleSpeed());
      }

      byte[] data = byteBuf.toByteArray();
      byteBuf.close();
      dataOut.close();
      store = RecordStore.openRecordStore("buy", true);
      // The first record added to an empty MIDP record store gets id 1, which is why both
      // setRecord here and getRecord in loadProgress use 1.
      if (store.getNumRecords() == 0)
        store.addRecord(data, 0, data.length);
      else
        store.setRecord(1, data, 0, data.length);
      store.closeRecordStore();
    }
    catch (Exception ex) {
       System.out.println("save err----"+ex);
    }
  }

  /**
   * Returns false when the store is absent, because openRecordStore with false throws and the
   * catch returns false. A record holding fewer hero booleans than GameCanvas.heroes.length ends
   * in EOFException and false, but the fields read before that stay assigned.
   */
  static boolean loadProgress() {
    try {
      System.out.println("loadMessage");
      RecordStore store = RecordStore.openRecordStore("buy", false);
      if (store == null)
        return false;
      ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
      DataInputStream dis = new DataInputStream(bais);
      purchaseCount = dis.readInt();
      coinsSpent = dis.readInt();
      GameCanvas.dialogOpen2 = dis.readBoolean();
      for(int i=0;i<GameCanvas.heroes.length;i++){
          GameCanvas.heroes[i].setDoubleSpeed(dis.readBoolean() )  ;
      }
      bais.close();
      dis.close();
      store.closeRecordStore();
      return true;
    }
    catch (Exception ex) {
      System.err.println("buy load ============== "+ex);
      return false;
    }

  }

/**
 * Acts only once sendStatus is SUCCESS or FAILED, and only on key 0x2000. After a shop purchase it
 * always returns to screen 4 at cursor row 70. A next-stage unlock goes to screen 4 with menu 0 on
 * success, but back to screen 3 on failure. A failed revive only sets the retry text that
 * paintSendResult reacts to.
 */
public void handlePurchaseKey(int k){
  switch(sendStatus){
    case STATUS_SUCCESS:
     switch(selectedAction){
        case 70:
          switch(k){
            case 0x2000 ://click
               GameCanvas.setCursorRow(70);
               GameCanvas.screenId = 4;
              break;
          }
         break;
              
        case 99:
          switch(k){
            case 0x2000 :
               GameCanvas.setMenuSelection(0);
               GameCanvas.screenId = 4;
              break;
          }
         break;
        case 71:
          break;
      }
    break;
    case STATUS_FAILED:
     switch(selectedAction){
        case 70:
          switch(k){
            case 0x2000 ://click
               GameCanvas.setCursorRow(70);
               GameCanvas.screenId = 4;
              break;
          }
         break;
      case 99:
          switch(k){
            case 0x2000 ://click
              GameCanvas.setScreen2(3);
              GameCanvas.frameCounter=0;
              break;
          }
           break;
        case 71:
              statusText="发送失败重新发送?";
          break;
      }
    break;
  }
}
/**
 * Each branch adds the item's cost only while under the cap. For example, coinsSpent 18 becomes
 * 20, and the next purchase is free. An exception anywhere is swallowed and skips the save.
 */
public void applyPurchase() {
    try {
      switch (selectedAction) {
        case 71:
          if (!hasEnoughCoins())
            coinsSpent += itemCosts[ITEM_REVIVE]; //2
          // Revive resets every hero's state to 0 and records its tileCol in playerSlotMap.
          for (int i=0;i<GameCanvas.heroes.length;i++)
            {
              GameCanvas.heroes[i].setState((byte)0);
              GameCanvas.playerSlotMap[i] = (byte) GameCanvas.heroes[i].tileCol;
            }
          GameData.gold += 2000;
          break;
        case 99:
          if (!hasEnoughCoins())
            coinsSpent += itemCosts[ITEM_NEXT_STAGE]; //2
          purchaseCount++;
          GameData.gold += 1000;
          break;
        case 70:
          switch (ShopScreen.selectedIndex) {
            case ITEM_DOUBLE_XP: //双倍经验
              if (!hasEnoughCoins())
                coinsSpent += itemCosts[ITEM_DOUBLE_XP]; //2
              for (int i = 0; i < GameCanvas.heroes.length; i++)
                GameCanvas.heroes[i].setDoubleSpeed(true);
              break;
            case ITEM_SKILLS: //购买全部技能
              if (!hasEnoughCoins())
                coinsSpent += itemCosts[ITEM_SKILLS]; //2
              // Up to six increments per hero, each made only below 6, so a hero at level 2 ends
              // at 6. This is why the shop treats a three-hero total of 18 as full.
              for (int i = 0; i < GameCanvas.heroes.length; i++)
                  for (int j = 0; j < 6; j++)
                       if(GameCanvas.heroes[i].skillLevel < 6)
                          GameCanvas.heroes[i].skillLevel++;
              break;
            case ITEM_GOLD://5000元宝
              if (!hasEnoughCoins())
                coinsSpent += itemCosts[ITEM_GOLD]; //2
              GameData.gold += 5000;
              break;
            case ITEM_MAP: //地图
              if (!hasEnoughCoins()){
                coinsSpent += itemCosts[ITEM_MAP];
              }
              GameCanvas.dialogOpen2 = true;
              break;
            case ITEM_PARTY_LEVEL:
              if (!hasEnoughCoins())
                coinsSpent += itemCosts[ITEM_PARTY_LEVEL]; //2
              // Two level-ups per hero, with applyLevelUp called after each single increment.
              for (int i = 0; i < GameCanvas.heroes.length; i++)
                for (int j = 0; j < 2; j++) { //elevate level
                  GameCanvas.heroes[i].level2++;
                  GameCanvas.heroes[i].applyLevelUp();
                }
              break;
          }
              break;

      }
      // Skipped for revive. When both GameData checks pass it starts the timer and sets cameraX 1;
      // otherwise it sets cameraX 2. activeTab becomes 0 either way.
      if(selectedAction != 71 ){
       if (GameData.canEquip(0) && GameData.hasRoomFor(0))
            { GameCanvas.startTimer();
              GameCanvas.activeTab = 0;
              GameCanvas.cameraX =1;
           }
          else
          {GameCanvas.activeTab=0;GameCanvas.cameraX=2;}
      }
      saveProgress();
    }
    catch (Exception e) {
    }
  }

  public void commandAction(Command c, Displayable s) {
  }


  /**
   * Revive draws a small centred message over the current frame. Other actions redraw the full
   * background (image plus a mirrored copy placed one image-width to the right) with the status
   * centred at x 120.
   */
  public void paintSendResult(Graphics g) {
    if(selectedAction != 71){
        g.setClip(0, 0, 240, 240);
      g.setColor(0);
      g.fillRect(0, 0, 240, 240);
      g.drawImage(GameData.images[0], 0, 0, 0x14);
      g.drawRegion(GameData.images[0], 0, 0, GameData.images[0].getWidth(), GameData.images[0].getHeight(), 2, GameData.images[0].getWidth() , 0, 0x14);
      GameCanvas.drawButtons(g, 1);
      switch(sendStatus){
        case STATUS_FAILED :
           g.setColor(0xffffff);
           g.drawString("发送失败",120 , 50, 1 | 16) ;
         break;
        case STATUS_SUCCESS :
            g.setColor(0xffffff);
            g.drawString("发送成功",120 , 50, 1 | 16) ;
            g.drawString("游戏进度已保存在第一档位",120 , 70, 1 | 16) ;
         break;
        case STATUS_SENDING :
            g.setColor(0xffffff);
            g.drawString("发送中",120 , 50, 1 | 16) ;
          break;
        }
      }
      else//复活
      { int wait=0;

        switch(sendStatus){
        case STATUS_FAILED :
           drawMessage(g,this.statusText);
            while(wait++<=50);{}
            // The retry text exists only after handlePurchaseKey saw a key on a failed revive.
            // Until then a failure just shows the plain message; after it, the revive phase 71 is
            // re-entered and the text is reset.
            if( statusText.equals("发送失败重新发送?")) {
              GameCanvas.resources.setPhase(71);
               GameCanvas.screenId = 5;
              statusText="发送失败";
            }
         break;
        case STATUS_SUCCESS :
           drawMessage(g,"发送成功");
            while(wait++<=50);
            GameCanvas.resources.setPhase(1);
            GameCanvas.screenId = 5;
         break;
        case STATUS_SENDING :
            drawMessage(g,"发送中");
          break;
        }
      }
  }
 /**
  * Next-stage screen. It is ignored while screenId is 98; 0x1000 starts one send and 0x2000
  * returns to screen 3 with frameCounter reset.
  */
 public void handleMainKey(int key) {
   if(GameCanvas.screenId != 98 ){//按键值98
    switch(key) {
        case 0x1000:
          selectedAction = 99;
          startWorker(itemDelays[ITEM_NEXT_STAGE]);
          break;

        case 0x2000:
            GameCanvas.setScreen2(3);
            GameCanvas.frameCounter=0;
          break;
      }
    }
  }
/**
 * wrapText fills GameCanvas.dialogLines and dialogLength. These lines are drawn at x 20 from y 50,
 * one chineseCharWidth apart, inside a 200-pixel wrap width.
 */
public void drawScene(Graphics g) {
  int xpad = 20,ypad=50,
  	w=240 - xpad * 2;
  g.drawImage(GameData.images[0], 0, 0, 0x14);
  g.drawRegion(GameData.images[0], 0, 0, GameData.images[0].getWidth(), GameData.images[0].getHeight(), 2, GameData.images[0].getWidth() , 0, 0x14);
  GameCanvas.wrapText(itemDescriptions[ITEM_NEXT_STAGE]+footerText,
                      GameCanvas.smallFont, w);
  g.setColor(0xffffff);
  g.drawString(itemNames[ITEM_NEXT_STAGE], 240 >> 1, 12, 1 | 16) ;//Graphics.TOP | Graphics.HCENTER 0x10 0x01
 g.setColor(0x0000ff);
 g.setClip(0, 0, 240, 240);
 for (int i = 0; i < GameCanvas.dialogLength; i++) 
   g.drawString(GameCanvas.dialogLines[i], xpad ,ypad + i * GameCanvas.chineseCharWidth, 
                Graphics.TOP | Graphics.LEFT);
 // Cleared after drawing so the next wrapText call starts from an empty line list.
 GameCanvas.dialogLength = 0;
 GameCanvas.drawButtons(g, 2);
}
 /**
  * Keys 1 and 2 move the selection, clamped to 0 to 4. On confirm, skills, double XP and the map
  * are refused once already full or open; party level and gold always start a send. The checks
  * read heroes 0 to 2, so at least three heroes must exist.
  */
 public void handleShopKey(int key) {
   if(GameCanvas.screenId != 98 ){//按键值98
     switch(key){
       case 1:
         selectedIndex--;
         if (selectedIndex < 0)
           selectedIndex = 0;
         break;
       case 2:
         selectedIndex++;
         if (selectedIndex > 4)
           selectedIndex = 4;
         break;
       case 0x1000:
        canMove =  isMoveReady();
         if(!canMove)
            return;
         selectedAction = 70;
         switch(selectedIndex)
         {  case ITEM_SKILLS :
             if (GameCanvas.heroes[0].skillLevel + GameCanvas.heroes[1].skillLevel + GameCanvas.heroes[2].skillLevel >= 18)
               ; 
             else
               startWorker(itemDelays[ITEM_SKILLS]);
             break;
          case ITEM_DOUBLE_XP :
             if (GameCanvas.heroes[0].isDoubleSpeed() && GameCanvas.heroes[1].isDoubleSpeed() &&
                 GameCanvas.heroes[2].isDoubleSpeed())
               ;
             else
               startWorker(itemDelays[ITEM_DOUBLE_XP]);
             break;
          case ITEM_PARTY_LEVEL :
               startWorker(itemDelays[ITEM_PARTY_LEVEL]);
               break;
          case ITEM_GOLD :
            startWorker(itemDelays[ITEM_GOLD]);
            break;
          case ITEM_MAP :
            if (!GameCanvas.dialogOpen2)
              startWorker(itemDelays[ITEM_MAP]);
            break;
        }
        break;
       // Leaving the shop resets tabIndex, activeTab, cameraX and the cursor row to 0.
       case 0x2000:
         GameCanvas.tabIndex = 0;
         GameCanvas.activeTab = 0;
         GameCanvas.cameraX =0;
         GameCanvas.setCursorRow(0);
         break;
       }
    }
  }
 /**
  * False only when dialogs exists and dialogs[0].isDone() is true; a null array or an unfinished
  * first dialog gives true.
  */
 boolean isMoveReady(){
      if(GameCanvas.dialogs != null && !GameCanvas.dialogs[0].isDone())
         return true;
      if(GameCanvas.dialogs == null )
        return true;
      return false;
 }
  /**
   * Overwriting itemNames marks sold-out entries, and the change stays in the array for this
   * instance. The description starts below the five rows at y = 50 + (5+i)*chineseCharWidth, for
   * example 110 for its first line with 12-pixel characters.
   */
  public void paintShop(Graphics g) {
    int xpad = 20,ypad=50,
        w = 240 - (xpad<<1);

    g.drawImage(GameData.images[0], 0, 0, 0x14);//Graphics.TOP | Graphics.LEFT
    g.drawRegion(GameData.images[0], 0, 0, GameData.images[0].getWidth(), GameData.images[0].getHeight(), 2, GameData.images[0].getWidth() , 0, 0x14);
    g.setColor(0xffffff );
    g.drawString("在线商店",240 >> 1 , 12, 1 | 16) ;

    if (GameCanvas.heroes[0].skillLevel + GameCanvas.heroes[1].skillLevel + GameCanvas.heroes[2].skillLevel >= 18)
    itemNames[0] = "购买全部技能(已满)";
    if (GameCanvas.heroes[0].isDoubleSpeed() && GameCanvas.heroes[1].isDoubleSpeed() && GameCanvas.heroes[2].isDoubleSpeed())
    itemNames[1] = "双倍经验(已开启)";
    if(GameCanvas.dialogOpen2) itemNames[4] = "开启小地图(已开启)";

    for (int i = 0; i < 5; i++)
      g.drawString(itemNames[i], 240 - GameCanvas.smallFont.stringWidth(itemNames[i]) >> 1,
                 ypad + i * GameCanvas.chineseCharWidth, 0x10 | 0x04);
    // Redraws the selected row in red on top of its white copy.
    GameCanvas.drawShadowText(g,itemNames[selectedIndex], 240 - GameCanvas.smallFont.stringWidth(itemNames[selectedIndex]) >> 1,
                              ypad + selectedIndex * GameCanvas.chineseCharWidth, 0xff0000, 0x10|0x04);

    GameCanvas.wrapText(itemDescriptions[selectedIndex] + footerText,
                        GameCanvas.smallFont, w);
    g.setColor(0x0000ff);
    g.setClip(0, 0, 240, 240);
    for (int i = 0; i < GameCanvas.dialogLength; i++)
      g.drawString(GameCanvas.dialogLines[i], xpad,
                   ypad + (5 + i) * GameCanvas.chineseCharWidth,
                   Graphics.TOP | Graphics.LEFT);
    GameCanvas.dialogLength = 0;
    GameCanvas.drawButtons(g, 2);
     if(!canMove)
        drawMessage(g,"移动中不能购买");

  }
 /**
  * While not busy, any key first clears GameData.pendingState. 0x1000 starts the revive send;
  * 0x2000 declines by switching to phase 7, starting a fade and setting the pending action to 0.
  * Exceptions are swallowed.
  */
 public void handleReviveKey(int key) {
    try{ 
   if(GameCanvas.screenId != 98 ){//按键值98
     GameData.pendingState=0;
     switch(key) {
        case 0x1000:
           selectedAction = 71;
           startWorker(itemDelays[ITEM_REVIVE]);
          break;

        case 0x2000:
           GameCanvas.resources.setPhase(7);
            GameCanvas.startFade(0, (byte)1,-2);
             Phase.setPendingAction(0);
          break;
      }
   }
  }catch(Exception e){}
   }
 /**
  * Unlike the other screens, it draws the tinted overlay over the current frame instead of the
  * background image, using 30-pixel margins for a 180-pixel wrap width.
  */
 public void paintReviveInfo(Graphics g) {
  int ypad=50;
  int xpad = 30,w=240 - (xpad<<1);
  drawBackdrop(g,240,240);
  GameCanvas.wrapText(itemDescriptions[ITEM_REVIVE] + footerText, 
                      GameCanvas.smallFont, w);
  g.setColor(0xffffff);
  g.drawString(itemNames[ITEM_REVIVE], 240 >> 1, 12, 1 | 16) ;//Graphics.TOP | Graphics.HCENTER 0x10 0x01

  g.setClip(0, 0, 240, 240);
  for (int i = 0; i < GameCanvas.dialogLength; i++) 
    g.drawString(GameCanvas.dialogLines[i], xpad , ypad + i * GameCanvas.chineseCharWidth,
              Graphics.TOP | Graphics.LEFT);
  GameCanvas.dialogLength = 0;
  GameCanvas.drawButtons(g, 2);
}
  boolean hasEnoughCoins() {
    return coinsSpent >= FREE_THRESHOLD;
  }
  /**
   * Calls sendSms delayMs times and keeps only the last status; with every itemDelays entry at 1,
   * that is one send.
   */
  public void run() {
    for(int i=0;i<delayMs;i++)
    sendStatus = sendSms();
  }


}
