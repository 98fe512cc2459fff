import javax.microedition.lcdui.Graphics;

/*
 * SmsDialog: 短信计费服务的替身（原服务不在本项目中）。
 * A stand-in for the SMS billing service, written from its callers. It sends nothing and
 * always ends unpaid: state is -1 ("finished, not paid") from the start, and no key,
 * start, setting or date changes it. Callers treat 0 as paid and -9 as sending; this
 * stand-in never reports either.
 */
public final class SmsDialog {
    int state = -1;
    private ShopPanel shop;

    public SmsDialog() {
    }

    public SmsDialog(ShopPanel shop) {
        this.shop = shop;
    }

    // 调用者已画好背景，这里只画一行状态
    public final void drawStatus(Graphics g) {
        g.setColor(16777215);
        g.drawString("发送失败，未扣费", 120, 150, Graphics.HCENTER | Graphics.TOP);
    }

    // 只有 ShopPanel 把按键转到这里：返回键(-7)离开它的子菜单
    public final void handleInput(int key) {
        if (key == -7 && this.state != -9 && this.shop != null) {
            this.shop.inSubMenu = false;
            this.shop.showingPrompt = false;
        }
    }
}
