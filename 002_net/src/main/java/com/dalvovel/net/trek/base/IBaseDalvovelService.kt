package com.dalvovel.net.trek.base

/**Base**/
interface IBaseDalvovelService {

}
