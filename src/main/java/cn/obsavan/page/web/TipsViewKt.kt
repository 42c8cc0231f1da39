/*
 * Renders a full-screen warning page for a flagged web address as a Compose composable, plus a
 * preview of it. The caller passes the address and four risk flags. The function builds one tip
 * line for each flag that is set and shows those lines with the address under a red title. It
 * reports the user's choice through one callback: true from the exit button, false from the
 * underlined continue link. The composable holds no state, so each recomposition rebuilds the tip
 * text from its parameters.
 */
package cn.obsavan.page.web

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
public fun WebCheckTipsView(url:String,isIframe:Boolean,isNotCnIp:Boolean,isMutableJump:Boolean,cckey:Boolean, onClickLIstener:(isJump:Boolean)->Unit) {
    // Tips start empty and each set flag appends one line, with a newline added only when text
    // already precedes it, so there are no leading or blank lines; for example, isIframe and cckey
    // together give two lines. With no flag set, the tip Text is empty but still keeps its
    // padding.
    var tips = ""
    if(isIframe) tips += "页面存在篡改风险"
    if(isNotCnIp) {
        if(tips.count() > 0) tips += "\n"
        tips += "站点服务器不在中国大陆"
    }
    if(isMutableJump) {
        if(tips.count() > 0) tips += "\n"
        tips += "异常操作或已被不法分子使用"
    }
    if(cckey) {
        if(tips.count() > 0) tips += "\n"
        tips += "存在非法信息"
    }

    // The Box stacks two columns: the main message centered on the screen and the disclaimer
    // column aligned to the bottom edge.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxWidth().padding(10.dp).align(Alignment.Center)){
            Text(
                text = "页面异常！",
                color = Color.Red,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
            )

            Text(
                text = tips,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, top = 15.dp, end = 10.dp),
                color = Color.Red,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )

            Text(
                text = url,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, top = 14.dp, end = 10.dp),
                color = Color.DarkGray,
                fontSize = 15.sp,
                textAlign = TextAlign.Center
            )

            Text(
                text = "网络欺诈无处不在，请谨慎点击每一条链接",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, top = 14.dp, end = 10.dp),
                color = Color.DarkGray,
                fontSize = 15.sp,
                textAlign = TextAlign.Center
            )
            // The prominent button passes true to the callback, which arrives as the isJump
            // argument.
            Button(
                modifier = Modifier
                    .padding(start = 10.dp, top = 35.dp, end = 10.dp)
                    .align(Alignment.CenterHorizontally),
                onClick = {
                    onClickLIstener.invoke(true)
                }) {
                Text(text = "安全退出")
            }
        }
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 10.dp, top = 12.dp, end = 10.dp, bottom = 50.dp)
                .fillMaxWidth()
        ){
            Text(
                text = "根据网站行为识别，本软件保证不上传用户任何信息。\n判断不一定准确，但若非必须，请不要进一步浏览。",
                Modifier.fillMaxWidth(),
                color = Color.DarkGray,
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
                lineHeight = 26.sp
            )

            // This low-emphasis underlined text is the only control that passes false to the
            // callback.
            Text(
                text = "无视风险继续访问",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(start = 10.dp, top = 20.dp, end = 10.dp)
                    .clickable {
                        onClickLIstener.invoke(false)
                    },
                color = Color.Gray,
                fontSize = 14.sp,
                textDecoration = TextDecoration.Underline,
                textAlign = TextAlign.Center
            )

        }
    }
}


@Preview(showBackground = true)
@Composable
public fun test() {
    // The preview uses an empty address and three flags set, so it shows three tip lines; its
    // callback does nothing.
    WebCheckTipsView("", true, true, true, false) {

    }
}
